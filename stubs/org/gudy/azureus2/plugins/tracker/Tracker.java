/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.tracker;

import org.gudy.azureus2.plugins.torrent.Torrent;

public interface Tracker {
	void host(Torrent torrent, boolean persistent);
}
