package org.vallatia.bdcc;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.gudy.azureus2.standin.Host;
import org.jibble.pircbot.DccChat;
import org.jibble.pircbot.DccFileTransfer;
import org.jibble.pircbot.PircBot;

import com.dampcake.bencode.Bencode;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the plug-in in the stand-in host against the local ngircd (started from ngircd.conf when none
 * listens), and plays IRC users against it.
 */
class BotTestSupport
{
	static Host startHost(String nick, String channel, String... settings) throws Exception
	{
		// Server 1's nick and channel, the admin password "secret" and admin mode are set for
		// every bot. Extra "key=value" settings are appended after them.
		StringBuffer text = new StringBuffer("BDCC IRC Server 1=127.0.0.1\nBDCC IRC Nickname 1=" + nick
				+ "\nBDCC IRC Channel 1=" + channel + "\nBDCC Admin Password=secret\nBDCC Enable Admin=true\n");
		for(String setting : settings)
			text.append(setting).append('\n');
		File file = File.createTempFile("bdcc", ".properties");
		Files.writeString(file.toPath(), text);
		Host host = new Host(file);
		host.loadPlugin();
		return host;
	}

	/** A user connected to the server and, when a channel is given, in it before any bot. */
	static User user(String nick, String channel) throws Exception
	{
		// Probes port 6667. The first failed probe launches the server from ngircd.conf in the
		// working directory. After 50 more tries 200 ms apart, about 10 s, the error is rethrown.
		for(int i=0; ; i++)
		{
			try(Socket socket = new Socket("127.0.0.1", 6667))
			{
				// The probe socket only shows that the port is open, and try-with-resources closes
				// it at once.
				break;
			}
			catch(IOException e)
			{
				if(i == 0)
					new ProcessBuilder("/usr/sbin/ngircd", "-f", new File("ngircd.conf").getAbsolutePath()).inheritIO().start().waitFor();
				if(i == 50)
					throw e;
				Thread.sleep(200);
			}
		}
		User user = new User(nick);
		if(channel != null)
		{
			// The user joins before any bot, so on IRC it becomes the channel operator, which kick
			// and ban tests need.
			user.joinChannel(channel);
			user.expect(nick + " joined " + channel);
		}
		return user;
	}

	/** A user in channel #bot, then the bot started there; returns once the user has seen it join. */
	static User userWithBot(String nick, String bot, String... settings) throws Exception
	{
		// The channel is named after the bot, so tests running one after another do not share a
		// channel.
		User user = user(nick, "#" + bot);
		startHost(bot, "#" + bot, settings);
		// Waits for the bot's join, so it is online before the test sends anything.
		user.expect(bot + " joined #" + bot);
		return user;
	}

	static byte[] torrent(String name, String announce)
	{
		// TreeMap keeps the keys sorted, which bencoded dictionaries require.
		TreeMap info = new TreeMap();
		info.put("name", name);
		info.put("length", 1234L);
		info.put("piece length", 16384L);
		info.put("pieces", "");
		TreeMap torrent = new TreeMap();
		torrent.put("announce", announce);
		torrent.put("info", info);
		return new Bencode().encode(torrent);
	}

	static File torrentFile(String name, String announce) throws IOException
	{
		File file = File.createTempFile(name, ".torrent");
		Files.write(file.toPath(), torrent(name, announce));
		return file;
	}

	/** Serves a tracker's announce reply (2 seeds, 3 peers) under /announce and the given torrent elsewhere. */
	static HttpServer tracker(byte[] torrent) throws IOException
	{
		// Port 0 lets the system pick a free port. Callers read it back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().equals("/announce")
				? "d8:completei2e10:incompletei3ee".getBytes() : torrent;
			// The exact body length is sent, so the response is not chunked.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Reads the chat until each part has stood in some line; returns the last line read. */
	static String expect(DccChat chat, String... parts) throws IOException
	{
		// A chat that goes silent fails after 20 s in readLine instead of blocking the test
		// forever.
		chat.getSocket().setSoTimeout(20000);
		Set<String> missing = new HashSet<>(Arrays.asList(parts));
		String line = null;
		while(!missing.isEmpty())
		{
			line = chat.readLine();
			if(line == null)
				fail("chat closed before: " + missing);
			// One line may satisfy several parts. Lines that contain none are skipped.
			missing.removeIf(line::contains);
		}
		return line;
	}

	static class User extends PircBot
	{
		/**
		 * Filled by the bot's event callbacks and drained by the test thread.
		 */
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		/**
		 * Holds, in arrival order, chat offers, file transfers and transfer results: "finished" or
		 * the exception.
		 */
		final BlockingQueue<Object> dcc = new LinkedBlockingQueue<>();

		User(String nick) throws Exception
		{
			setName(nick);
			connect("127.0.0.1");
		}

		protected void onNotice(String nick, String login, String host, String target, String notice)
		{
			lines.add(notice);
		}

		protected void onMessage(String channel, String sender, String login, String host, String message)
		{
			// This format is what the channel tests expect, for example "adbot to #adkeyed: …".
			lines.add(sender + " to " + channel + ": " + message);
		}

		protected void onJoin(String channel, String sender, String login, String host)
		{
			lines.add(sender + " joined " + channel);
		}

		protected void onIncomingChatRequest(DccChat chat)
		{
			dcc.add(chat);
		}

		protected void onIncomingFileTransfer(DccFileTransfer transfer)
		{
			dcc.add(transfer);
		}

		protected void onFileTransferFinished(DccFileTransfer transfer, Exception e)
		{
			dcc.add(e == null ? "finished" : e);
		}

		Object nextDcc() throws InterruptedException
		{
			// Waits at most 20 s for the next DCC event.
			Object next = dcc.poll(20, TimeUnit.SECONDS);
			if(next == null)
				fail("no DCC offer");
			return next;
		}

		/** Waits until each part has stood in some line, skipping others; returns the last line. */
		String expect(String... parts) throws InterruptedException
		{
			Set<String> missing = new HashSet<>(Arrays.asList(parts));
			String line = null;
			while(!missing.isEmpty())
			{
				line = lines.poll(20, TimeUnit.SECONDS);
				if(line == null)
					fail(getNick() + " got no line with: " + missing);
				missing.removeIf(line::contains);
			}
			return line;
		}
	}
}
