/* Stand-in for the Azureus plugin API: only the members this plug-in calls. */
package org.gudy.azureus2.plugins;

import org.eclipse.swt.widgets.Composite;

public abstract class PluginView {
	public abstract String getPluginViewName();
	public abstract void initialize(Composite parent);
	public abstract Composite getComposite();
}
