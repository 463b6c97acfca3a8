/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

public interface DownloadListener {
	void stateChanged(Download download, int old_state, int new_state);
	void positionChanged(Download download, int oldPosition, int newPosition);
}
