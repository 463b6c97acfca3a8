/* Stand-in for an Azureus download: state changes and one tracker announce, no data transferred. */
package org.gudy.azureus2.standin;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadAnnounceResult;
import org.gudy.azureus2.plugins.download.DownloadException;
import org.gudy.azureus2.plugins.download.DownloadListener;
import org.gudy.azureus2.plugins.download.DownloadScrapeResult;
import org.gudy.azureus2.plugins.download.DownloadStats;
import org.gudy.azureus2.plugins.download.DownloadTrackerListener;
import org.gudy.azureus2.plugins.torrent.Torrent;

import com.dampcake.bencode.Bencode;
import com.dampcake.bencode.Type;

public class StandInDownload implements Download, DownloadStats {

	private final Host host;
	private final StandInTorrent torrent;
	private int state = ST_QUEUED;
	private final List<DownloadListener> listeners = new Vector<>();
	private final List<DownloadTrackerListener> trackerListeners = new Vector<>();

	StandInDownload(Host host, StandInTorrent torrent) {
		this.host = host;
		this.torrent = torrent;
	}

	public int getState() { return state; }
	public String getName() { return torrent.getName(); }
	public int getIndex() { return host.downloads.indexOf(this); }
	public Torrent getTorrent() { return torrent; }
	public DownloadStats getStats() { return this; }
	/**
	 * Always zero because no data moves, whereas a real Azureus download reports its progress,
	 * byte counts and rates.
	 */
	public int getCompleted() { return 0; }
	public long getDownloaded() { return 0; }
	public long getUploaded() { return 0; }
	public long getDownloadAverage() { return 0; }
	public long getUploadAverage() { return 0; }
	public void addListener(DownloadListener listener) { listeners.add(listener); }
	public void removeListener(DownloadListener listener) { listeners.remove(listener); }
	public void addTrackerListener(DownloadTrackerListener listener) { trackerListeners.add(listener); }
	public void removeTrackerListener(DownloadTrackerListener listener) { trackerListeners.remove(listener); }

	/**
	 * Goes straight to downloading and announces once on a new thread, whereas a real download
	 * transfers data and keeps announcing.
	 */
	public void start() {
		setState(ST_DOWNLOADING);
		new Thread(this::announce).start();
	}

	public void stop() { setState(ST_STOPPED); }
	/**
	 * Only marks the download queued, whereas an Azureus restart stops the download and starts it
	 * again.
	 */
	public void restart() { setState(ST_QUEUED); }

	public void remove() throws DownloadException {
		if (state != ST_STOPPED)
			throw new DownloadException("Download " + getName() + " is running and cannot be removed");
		host.downloads.remove(this);
	}

	private void setState(int newState) {
		int oldState = state;
		state = newState;
		for (DownloadListener listener : listeners.toArray(new DownloadListener[0]))
			listener.stateChanged(this, oldState, newState);
	}

	/** One GET on the announce URL; its answer goes to the tracker listeners. */
	private void announce() {
		Result result;
		try {
			StringBuilder url = new StringBuilder(torrent.announce).append(torrent.announce.contains("?") ? '&' : '?');
			url.append("info_hash=");
			for (byte b : torrent.infoHash)
				url.append(String.format("%%%02X", b & 0xff));
			url.append("&left=").append(torrent.getSize());
			Map<String, Object> reply;
			try (InputStream in = new URL(url.toString()).openStream()) {
				reply = new Bencode().decode(in.readAllBytes(), Type.DICTIONARY);
			}
			if (reply.containsKey("failure reason"))
				result = new Result(0, 0, (String) reply.get("failure reason"));
			else
				result = new Result(count(reply.get("complete")), count(reply.get("incomplete")), null);
		}
		catch (Exception e) {
			result = new Result(0, 0, e.toString());
		}
		for (DownloadTrackerListener listener : trackerListeners.toArray(new DownloadTrackerListener[0])) {
			listener.announceResult(result);
			// The announce reply also serves as the scrape result, where Azureus scrapes the
			// tracker with a separate request.
			if (result.error == null)
				listener.scrapeResult(result);
		}
	}

	private static int count(Object value) {
		return value == null ? 0 : ((Long) value).intValue();
	}

	private static class Result implements DownloadAnnounceResult, DownloadScrapeResult {
		final int seeds, peers;
		final String error;

		Result(int seeds, int peers, String error) {
			this.seeds = seeds;
			this.peers = peers;
			this.error = error;
		}

		public int getResponseType() { return error == null ? DownloadAnnounceResult.RT_SUCCESS : DownloadAnnounceResult.RT_ERROR; }
		public int getSeedCount() { return seeds; }
		public int getNonSeedCount() { return peers; }
		public String getError() { return error; }
	}
}
