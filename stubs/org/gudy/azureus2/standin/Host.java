/* Stand-in for the Azureus host: settings, downloads, torrents, tracker and formatters, and the launcher that loads the plug-in. */
package org.gudy.azureus2.standin;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.PluginView;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.torrent.Torrent;
import org.gudy.azureus2.plugins.torrent.TorrentException;
import org.gudy.azureus2.plugins.torrent.TorrentManager;
import org.gudy.azureus2.plugins.tracker.Tracker;
import org.gudy.azureus2.plugins.utils.Formatters;
import org.gudy.azureus2.plugins.utils.Utilities;

public class Host implements PluginInterface, PluginConfig, Utilities, Formatters, DownloadManager, TorrentManager, Tracker {

	private final Map<String, String> settings = new HashMap<>();
	final List<StandInDownload> downloads = new Vector<>();
	private final List<Torrent> hosted = new Vector<>();
	private final List<PluginView> views = new Vector<>();

	/** Reads "key=value" lines; keys keep their inner spaces. */
	public Host(File settingsFile) throws Exception {
		for (String line : Files.readAllLines(settingsFile.toPath())) {
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#"))
				settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	/** Creates the class that plugin.properties names and initializes it. */
	public void loadPlugin() throws Exception {
		Properties properties = new Properties();
		try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.properties")) {
			properties.load(in);
		}
		Plugin plugin = (Plugin) Class.forName(properties.getProperty("plugin.class")).getDeclaredConstructor().newInstance();
		plugin.initialize(this);
	}

	/** One shell with a tab for each view the plug-in added. */
	public Shell openShell(Display display) {
		Shell shell = new Shell(display);
		shell.setText(getAzureusName() + " " + getAzureusVersion());
		shell.setLayout(new FillLayout());
		TabFolder tabs = new TabFolder(shell, SWT.TOP);
		for (PluginView view : views) {
			view.initialize(tabs);
			TabItem item = new TabItem(tabs, SWT.NONE);
			item.setText(view.getPluginViewName());
			item.setControl(view.getComposite());
		}
		shell.setSize(640, 480);
		shell.open();
		return shell;
	}

	public static void main(String[] args) throws Exception {
		Host host = new Host(new File(args[0]));
		host.loadPlugin();
		Display display = new Display();
		Shell shell = host.openShell(display);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
		System.exit(0);
	}

	public DownloadManager getDownloadManager() { return this; }
	public PluginConfig getPluginconfig() { return this; }
	public Utilities getUtilities() { return this; }
	public TorrentManager getTorrentManager() { return this; }
	public Tracker getTracker() { return this; }
	public Formatters getFormatters() { return this; }
	/**
	 * A fixed name and version, where Azureus reports those of the running client, and openShell
	 * shows them in the window title.
	 */
	public String getAzureusName() { return "Azureus"; }
	public String getAzureusVersion() { return "3.1.1.1 (stand-in)"; }
	public void addView(PluginView view) { views.add(view); }

	public String getPluginStringParameter(String key, String defaultValue) {
		return settings.getOrDefault(key, defaultValue);
	}

	public int getPluginIntParameter(String key, int defaultValue) {
		return settings.containsKey(key) ? Integer.parseInt(settings.get(key)) : defaultValue;
	}

	public boolean getPluginBooleanParameter(String key, boolean defaultValue) {
		return settings.containsKey(key) ? Boolean.parseBoolean(settings.get(key)) : defaultValue;
	}

	public Download[] getDownloads() {
		return downloads.toArray(new Download[0]);
	}

	public Download addDownload(Torrent torrent) {
		StandInDownload download = new StandInDownload(this, (StandInTorrent) torrent);
		downloads.add(download);
		return download;
	}

	public Torrent createFromBEncodedInputStream(InputStream data) throws TorrentException {
		try {
			return new StandInTorrent(data.readAllBytes());
		}
		catch (Exception e) {
			throw new TorrentException("Not a torrent: " + e, e);
		}
	}

	/**
	 * Only records the torrent and prints a line, ignoring persistent, whereas the Azureus tracker
	 * serves the torrent to peers.
	 */
	public void host(Torrent torrent, boolean persistent) {
		hosted.add(torrent);
		System.out.println("Tracker: hosting " + torrent.getName());
	}

	public String formatByteCountToKiBEtc(long bytes) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.ROOT, "%.1f %s", value, units[unit]);
	}

	public String formatByteCountToKiBEtcPerSec(long bytes) {
		return formatByteCountToKiBEtc(bytes) + "/s";
	}
}
