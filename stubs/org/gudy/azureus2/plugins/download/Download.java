/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

import org.gudy.azureus2.plugins.torrent.Torrent;

public interface Download {
	int ST_WAITING = 1;
	int ST_PREPARING = 2;
	int ST_READY = 3;
	int ST_DOWNLOADING = 4;
	int ST_SEEDING = 5;
	int ST_STOPPING = 6;
	int ST_STOPPED = 7;
	int ST_ERROR = 8;
	int ST_QUEUED = 9;

	int getState();
	String getName();
	int getIndex();
	Torrent getTorrent();
	DownloadStats getStats();
	void start() throws DownloadException;
	void stop() throws DownloadException;
	void restart() throws DownloadException;
	void remove() throws DownloadException;
	void addListener(DownloadListener listener);
	void removeListener(DownloadListener listener);
	void addTrackerListener(DownloadTrackerListener listener);
	void removeTrackerListener(DownloadTrackerListener listener);
}
