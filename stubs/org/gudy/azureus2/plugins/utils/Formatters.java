/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins.utils;

public interface Formatters {
	String formatByteCountToKiBEtc(long bytes);
	String formatByteCountToKiBEtcPerSec(long bytes);
}
