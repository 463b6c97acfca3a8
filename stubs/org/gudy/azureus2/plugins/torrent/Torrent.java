/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.torrent;

import java.io.File;

public interface Torrent {
	String getName();
	long getSize();
	void writeToFile(File file) throws TorrentException;
}
