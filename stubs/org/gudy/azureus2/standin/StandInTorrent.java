/* Stand-in for an Azureus torrent: parsed from its bencoded bytes, which it writes back unchanged. */
package org.gudy.azureus2.standin;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import org.gudy.azureus2.plugins.torrent.Torrent;
import org.gudy.azureus2.plugins.torrent.TorrentException;

import com.dampcake.bencode.Bencode;
import com.dampcake.bencode.Type;

public class StandInTorrent implements Torrent {

	private final byte[] data;
	private final String name;
	private long size;
	final String announce;
	final byte[] infoHash;

	StandInTorrent(byte[] data) throws Exception {
		this.data = data;
		Bencode bencode = new Bencode(true);
		Map<String, Object> torrent = bencode.decode(data, Type.DICTIONARY);
		@SuppressWarnings("unchecked")
		Map<String, Object> info = (Map<String, Object>) torrent.get("info");
		name = text(info.get("name"));
		announce = torrent.containsKey("announce") ? text(torrent.get("announce")) : null;
		if (info.containsKey("length"))
			size = (Long) info.get("length");
		else
			for (Object file : (List<?>) info.get("files"))
				size += (Long) ((Map<?, ?>) file).get("length");
		infoHash = MessageDigest.getInstance("SHA-1").digest(bencode.encode(info));
	}

	private static String text(Object bytes) {
		return StandardCharsets.UTF_8.decode(((ByteBuffer) bytes).duplicate()).toString();
	}

	public String getName() { return name; }
	public long getSize() { return size; }

	public void writeToFile(File file) throws TorrentException {
		try {
			Files.write(file.toPath(), data);
		}
		catch (Exception e) {
			throw new TorrentException("Cannot write " + file, e);
		}
	}
}
