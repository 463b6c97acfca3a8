/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.torrent;

public class TorrentException extends Exception {
	public TorrentException(String message, Throwable cause) {
		super(message, cause);
	}
}
