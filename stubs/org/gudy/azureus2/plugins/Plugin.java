/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins;

public interface Plugin {
	void initialize(PluginInterface pluginInterface);
}
