/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

public interface DownloadTrackerListener {
	void scrapeResult(DownloadScrapeResult result);
	void announceResult(DownloadAnnounceResult result);
}
