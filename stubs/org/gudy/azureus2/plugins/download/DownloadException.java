/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.download;

public class DownloadException extends Exception {
	public DownloadException(String message) {
		super(message);
	}
}
