/*
 * Button handler that asks for confirmation in a dialog on the parent shell. Unless cancelled, it
 * sets the client's quit flag and quits the IRC server if still connected.
 */
package org.vallatia.bdcc.ui;

import org.vallatia.bdcc.BDCCIrcClient;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class BDCCDisconnectListener implements SelectionListener
{
	private Shell parent;
	private BDCCIrcClient client;
	
	public BDCCDisconnectListener(BDCCIrcClient client,Shell parent)
	{
		this.client = client;
		this.parent = parent;
	}
	
	public void widgetDefaultSelected(SelectionEvent e)
	{
		//do nothing
	}

	public void widgetSelected(SelectionEvent e)
	{
		MessageBox mb = new MessageBox(parent,
				   SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		mb.setMessage("Do you really want to disconnect from IRC Server?");
		mb.setText("Really disconnect?");
		int response = mb.open();
		if (response == SWT.CANCEL)
		    return;
		else
		{			
			if(client.isConnected())
			{
				// This sets the flag that BDCCConnectListener clears before reconnecting.
				client.setQuit(true);
				// The quit message ends with the client's running time.
				client.quitServer("BitTorrent IRC Bot version 2.2 on Azureus 3.1.1.1_CVS running "+client.getRunningTime());
			}
		}
	}
}
