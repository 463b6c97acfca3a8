/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins;

import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.torrent.TorrentManager;
import org.gudy.azureus2.plugins.tracker.Tracker;
import org.gudy.azureus2.plugins.utils.Utilities;

public interface PluginInterface {
	DownloadManager getDownloadManager();
	PluginConfig getPluginconfig();
	Utilities getUtilities();
	String getAzureusName();
	String getAzureusVersion();
	TorrentManager getTorrentManager();
	Tracker getTracker();
	void addView(PluginView view);
}
