/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins;

public interface PluginConfig {
	String getPluginStringParameter(String key, String defaultValue);
	int getPluginIntParameter(String key, int defaultValue);
	boolean getPluginBooleanParameter(String key, boolean defaultValue);
}
