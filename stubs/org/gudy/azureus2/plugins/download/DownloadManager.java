/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

import org.gudy.azureus2.plugins.torrent.Torrent;

public interface DownloadManager {
	Download[] getDownloads();
	Download addDownload(Torrent torrent) throws DownloadException;
}
