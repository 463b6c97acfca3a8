/*
 * Button handler that clears the client's quit flag and then asks it to connect, but only when it
 * is not already connected, so a click while connected does nothing.
 */
package org.vallatia.bdcc.ui;

import org.vallatia.bdcc.BDCCIrcClient;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class BDCCConnectListener implements SelectionListener
{
	private BDCCIrcClient client;
	
	public BDCCConnectListener(BDCCIrcClient client)
	{
		this.client = client;
	}
	public void widgetDefaultSelected(SelectionEvent e)
	{
		//do nothing
	}

	public void widgetSelected(SelectionEvent e)
	{			
		if(!client.isConnected())
		{
			client.setQuit(false);
			client.connectToServer();
		}
	}
}
