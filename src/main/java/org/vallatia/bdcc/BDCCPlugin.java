/*
 * Host plugin entry point: creates and connects one BDCCIrcClient per configured server and hands
 * them all to a single BDCCPluginView. It also keeps static running totals of bytes sent and
 * received by downloads that have been removed, which BDCCAdminCommands.removeTorrent feeds
 * through addRemoved.
 */
package org.vallatia.bdcc;

import java.util.Vector;

import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginInterface;
import org.vallatia.bdcc.ui.BDCCPluginView;

public class BDCCPlugin implements Plugin
{
	public static boolean bdccIsInited = false;
	
	private static long uploaded;
	private static long downloaded;
	
	/**
	 * One IRC client for server 1, then for 2, 3, ... while "BDCC IRC Server n" is set, all in one view.
	 */
	public void initialize(PluginInterface pluginInterface)
	{
		PluginConfig config = pluginInterface.getPluginconfig();
		Vector clients = new Vector();
		// n==1 always creates client 1, even with an empty setting. After that the loop stops at
		// the first empty server number: with servers 2 and 4 set but 3 empty, only clients 1 and
		// 2 are made.
		for(int n=1; n==1 || config.getPluginStringParameter("BDCC IRC Server "+n, "").length()>0; n++)
		{
			BDCCIrcClient client = new BDCCIrcClient(pluginInterface, n);
			// Each client starts connecting before the view exists. The view later only attaches
			// its status text.
			client.connectToServer();
			clients.add(client);
		}
		pluginInterface.addView(new BDCCPluginView((BDCCIrcClient[])clients.toArray(new BDCCIrcClient[clients.size()])));
		// Set only after every client and the view have been created.
		bdccIsInited = true;
	}
	
	/**
	 * Bytes sent by downloads that were removed.
	 */
	public static long getUploaded()
	{
		return uploaded;
	}
	
	/**
	 * Bytes received by downloads that were removed.
	 */
	public static long getDownloaded()
	{
		return downloaded;
	}
	
	/**
	 * synchronized so that two removals at the same time do not lose an addition to the totals.
	 */
	static synchronized void addRemoved(long sent, long received)
	{
		uploaded += sent;
		downloaded += received;
	}
}
