/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.torrent;

import java.io.InputStream;

public interface TorrentManager {
	Torrent createFromBEncodedInputStream(InputStream data) throws TorrentException;
}
