/*
 * Wraps the host's DownloadManager to perform the bot's commands. Every lookup scans the manager's
 * current download list and matches index + 1 against the number the user typed, so numbers follow
 * the manager's indices rather than an order of its own. Listings and status lines take a fresh
 * list on each call. The chat and the IRC client call the mutating commands, which throw
 * DownloadException for unknown numbers.
 */
package org.vallatia.bdcc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.function.ToLongFunction;

import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadException;
import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.download.DownloadStats;
import org.gudy.azureus2.plugins.utils.Formatters;

/**
 * The bot's commands on the host's downloads. Every number n is the one users see: download index + 1.
 */
public class BDCCAdminCommands
{
	/**
	 * Package-visible so that BDCCAdminChat can reach the client's current admin chat.
	 */
	BDCCIrcClient client;
	private PluginInterface pluginInterface;
	private DownloadManager manager;
	private Formatters formatters;
	
	public BDCCAdminCommands(BDCCIrcClient client, PluginInterface pluginInterface)
	{
		this.client = client;
		this.pluginInterface = pluginInterface;
		this.manager = pluginInterface.getDownloadManager();
		this.formatters = pluginInterface.getUtilities().getFormatters();
	}
	
	public String[] getAllTorrents()
	{
		return getTorrents(-1);
	}
	
	public String[] getSeedingTorrents()
	{
		return getTorrents(Download.ST_SEEDING);
	}
	
	public String[] getDownloadingTorrents()
	{
		return getTorrents(Download.ST_DOWNLOADING);
	}
	
	public String[] getQueuedTorrents()
	{
		return getTorrents(Download.ST_QUEUED);
	}
	
	/**
	 * One line per download in the given state, or per download at all for a negative state.
	 */
	private String[] getTorrents(int state)
	{
		Download[] downloads = manager.getDownloads();
		Vector lines = new Vector();
		for(int i=0; i<downloads.length; i++)
		{
			// A negative state acts as a wildcard. getAllTorrents passes -1.
			if(state < 0 || downloads[i].getState() == state)
				lines.add("#" + (downloads[i].getIndex()+1) + " " + downloads[i].getName()
						+ " [" + BDCCHelper.getDescriptionOfStatus(downloads[i].getState()) + "] "
						+ getDone(downloads[i]) + " of " + formatters.formatByteCountToKiBEtc(downloads[i].getTorrent().getSize()));
		}
		// The array is sized to the collected lines, so its length is the count that
		// getStatusLines reports.
		return (String[])lines.toArray(new String[lines.size()]);
	}
	
	private String getDone(Download download)
	{
		// The completed value is divided by 10.0, which keeps one decimal: 575 becomes "57.5%" and
		// 1000 becomes "100.0%".
		return download.getStats().getCompleted() / 10.0 + "%";
	}
	
	public long getTotalUploadingSpeed()
	{
		return sum(DownloadStats::getUploadAverage);
	}
	
	public long getTotalDownloadingSpeed()
	{
		return sum(DownloadStats::getDownloadAverage);
	}
	
	public long getTotalUploaded()
	{
		return sum(DownloadStats::getUploaded);
	}
	
	public long getTotalDownloaded()
	{
		return sum(DownloadStats::getDownloaded);
	}
	
	/**
	 * Adds the chosen statistic over all current downloads. With no downloads the total is 0.
	 */
	private long sum(ToLongFunction<DownloadStats> value)
	{
		long total = 0;
		Download[] downloads = manager.getDownloads();
		for(int i=0; i<downloads.length; i++)
			total += value.applyAsLong(downloads[i].getStats());
		return total;
	}
	
	public String getStatusLines()
	{
		// Each count calls getDownloads again, so the numbers come from separate snapshots of the
		// list.
		return "Torrents: " + getAllTorrents().length
			+ " - Seeding: " + getSeedingTorrents().length
			+ " - Downloading: " + getDownloadingTorrents().length
			+ " - Queued: " + getQueuedTorrents().length
			+ " - Upload Speed: " + formatters.formatByteCountToKiBEtcPerSec(getTotalUploadingSpeed())
			+ " - Download Speed: " + formatters.formatByteCountToKiBEtcPerSec(getTotalDownloadingSpeed());
	}
	
	/**
	 * Lines about download n, or null when there is none.
	 */
	public String[] getTorrentInfo(int n)
	{
		Download download = find(n);
		if(download == null)
			return null;
		DownloadStats stats = download.getStats();
		// The number shown is the n that was asked for, which equals the download's index + 1
		// because find matched on it.
		return new String[] {
			"#" + n + " " + download.getName(),
			"Status: " + BDCCHelper.getDescriptionOfStatus(download.getState())
				+ " - Size: " + formatters.formatByteCountToKiBEtc(download.getTorrent().getSize())
				+ " - Done: " + getDone(download),
			"Upload Speed: " + formatters.formatByteCountToKiBEtcPerSec(stats.getUploadAverage())
				+ " - Download Speed: " + formatters.formatByteCountToKiBEtcPerSec(stats.getDownloadAverage()),
			"Total Bytes Sent: " + formatters.formatByteCountToKiBEtc(stats.getUploaded())
				+ " - Total Bytes Get: " + formatters.formatByteCountToKiBEtc(stats.getDownloaded())
		};
	}
	
	/**
	 * Sends download n's torrent over DCC from a temporary file, which is deleted when the transfer is finished.
	 * Returns the download's name, or null when there is none.
	 */
	public String sendTorrent(String sender, int n) throws Exception
	{
		Download download = find(n);
		if(download == null)
			return null;
		// The torrent is written to the temp directory under the download's name before the DCC
		// offer, so the file exists when the transfer starts.
		File file = new File(System.getProperty("java.io.tmpdir"), download.getName() + ".torrent");
		download.getTorrent().writeToFile(file);
		// 120000 is the timeout passed on to dccSendFile.
		client.dccSendFile(file, sender, 120000);
		return download.getName();
	}
	
	/**
	 * Adds the torrent file; -1 when it doesn't exist, else the new download's number.
	 */
	public int add(String filename) throws Exception
	{
		File file = new File(filename);
		// The check for existence comes first, so a missing path gives -1 instead of an exception.
		// Other read or parse failures still throw.
		if(!file.exists())
			return -1;
		// try-with-resources closes the file after the torrent has been read and added, including
		// when adding fails.
		try(InputStream in = new FileInputStream(file))
		{
			return add(in);
		}
	}
	
	public int addUrl(String url) throws Exception
	{
		// A URL cannot give -1: unreachable or invalid URLs throw, and handle reports them.
		try(InputStream in = new URL(url).openStream())
		{
			return add(in);
		}
	}
	
	private int add(InputStream in) throws Exception
	{
		Download download = manager.addDownload(pluginInterface.getTorrentManager().createFromBEncodedInputStream(in));
		// Converts the new download's index to the number users see, for example index 1 → #2.
		return download.getIndex()+1;
	}
	
	public String queueTorrent(int n) throws DownloadException
	{
		Download download = get(n);
		// queue uses restart, while start below uses start.
		download.restart();
		return download.getName();
	}
	
	public String startTorrent(int n) throws DownloadException
	{
		Download download = get(n);
		download.start();
		return download.getName();
	}
	
	public String stopTorrent(int n) throws DownloadException
	{
		Download download = get(n);
		download.stop();
		return download.getName();
	}
	
	/**
	 * Stops download n if it runs and removes it; its bytes stay in the plugin's totals.
	 */
	public String removeTorrent(int n) throws DownloadException
	{
		Download download = get(n);
		// The download is stopped only if its state differs from stopped.
		if(download.getState() != Download.ST_STOPPED)
			download.stop();
		download.remove();
		// The removed download's byte counts are added to the static totals in BDCCPlugin.
		BDCCPlugin.addRemoved(download.getStats().getUploaded(), download.getStats().getDownloaded());
		return download.getName();
	}
	
	public String hostTorrent(int n) throws DownloadException
	{
		Download download = get(n);
		pluginInterface.getTracker().host(download.getTorrent(), true);
		return download.getName();
	}
	
	/**
	 * Linear scan that compares index + 1 with n. Gives null for 0, negative or unused numbers.
	 */
	Download find(int n)
	{
		Download[] downloads = manager.getDownloads();
		for(int i=0; i<downloads.length; i++)
		{
			if(downloads[i].getIndex()+1 == n)
				return downloads[i];
		}
		return null;
	}
	
	/**
	 * Same as find, but throws instead of returning null. The named commands build on it.
	 */
	private Download get(int n) throws DownloadException
	{
		Download download = find(n);
		if(download == null)
			throw new DownloadException("Download #" + n + " does not exist.");
		return download;
	}
	
	/**
	 * Package-visible so that a chat session can attach a listener to every download at its start.
	 */
	Download[] getDownloads()
	{
		return manager.getDownloads();
	}
}
