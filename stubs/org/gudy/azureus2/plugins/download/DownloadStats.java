/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

public interface DownloadStats {
	/** Done, in thousandths. */
	int getCompleted();
	long getDownloaded();
	long getUploaded();
	long getDownloadAverage();
	long getUploadAverage();
}
