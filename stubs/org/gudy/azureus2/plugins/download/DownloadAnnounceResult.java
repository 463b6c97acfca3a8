/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

public interface DownloadAnnounceResult {
	int RT_SUCCESS = 1;
	int RT_ERROR = 2;

	int getResponseType();
	int getSeedCount();
	int getNonSeedCount();
	String getError();
}
