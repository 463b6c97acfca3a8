/*
 * Builds the plugin's tab: a grid of one group per IRC client, numbered like the server settings.
 * Each group holds a status text and Connect/Disconnect buttons wired to that client. initialize
 * must run before getDisplay returns anything or the clients get a status text. The tests find the
 * controls by child position, text at 0 and the buttons at 1 and 2.
 */
package org.vallatia.bdcc.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.plugins.PluginView;
import org.vallatia.bdcc.BDCCIrcClient;

public class BDCCPluginView extends PluginView
{
	/**
	 * Static, so code without a reference to the view can reach the UI display. Each call to
	 * initialize overwrites it.
	 */
	private static Display display;
	private BDCCIrcClient[] clients;
	private Composite composite;
	
	public BDCCPluginView(BDCCIrcClient[] clients)
	{
		this.clients = clients;
	}
	
	/**
	 * The display the view was built on; null until then.
	 */
	public static Display getDisplay()
	{
		return display;
	}
	
	public String getPluginViewName()
	{
		return "IRC Bot";
	}
	
	/**
	 * One group per server: its status text, a Connect and a Disconnect button.
	 */
	public void initialize(Composite parent)
	{
		display = parent.getDisplay();
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		for(int i=0; i<clients.length; i++)
		{
			Group group = new Group(composite, SWT.NONE);
			group.setText("IRC Server " + (i+1));
			// Two columns: the text spans both, and the two buttons share the row below it.
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Read-only and scrolling, so the client can append status lines that the user cannot
			// edit.
			Text text = new Text(group, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			GridData data = new GridData(GridData.FILL_BOTH);
			data.horizontalSpan = 2;
			text.setLayoutData(data);
			Button connect = new Button(group, SWT.PUSH);
			connect.setText("Connect");
			connect.addSelectionListener(new BDCCConnectListener(clients[i]));
			Button disconnect = new Button(group, SWT.PUSH);
			disconnect.setText("Disconnect");
			// The Disconnect listener gets the shell, which it can use as the parent of a dialog.
			disconnect.addSelectionListener(new BDCCDisconnectListener(clients[i], parent.getShell()));
			// From here on the client writes its status into this group's text.
			clients[i].setStatusListener(text);
		}
	}
	
	public Composite getComposite()
	{
		return composite;
	}
}
