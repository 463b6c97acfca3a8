/*
 * Drives the bot's torrent commands from a chat user and checks its replies: BT LIST, BT INFO and
 * BT GET for anyone, and ADD, ADDURL, START, STOP, HOST, QUEUE and REMOVE for an admin who gives
 * the password. Each test uses bot and user names that no other test uses, so tests never share a
 * bot. Most tests begin with botWithTwoTorrents, so #1 is first and #2 is second, and both are
 * queued until a command changes them.
 */
package org.vallatia.bdcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.vallatia.bdcc.BotTestSupport.startHost;
import static org.vallatia.bdcc.BotTestSupport.torrentFile;
import static org.vallatia.bdcc.BotTestSupport.user;

import java.io.File;
import java.nio.file.Files;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.standin.Host;
import org.jibble.pircbot.DccFileTransfer;
import org.junit.Test;
import org.vallatia.bdcc.BotTestSupport.User;

import com.sun.net.httpserver.HttpServer;

public class TorrentCommandsTest
{
	/** A bot with two torrents, added by its admin, and a user talking to it. */
	private User botWithTwoTorrents(String bot, String nick) throws Exception
	{
		// The two settings give the headline and the credit line that BT LIST prints around its
		// listing.
		User user = BotTestSupport.userWithBot(nick, bot, "BDCC AD Headline=Our torrents", "BDCC AD Creditline=Thanks");
		user.sendMessage(bot, "admin secret ADD " + torrentFile("first", "http://127.0.0.1:1/announce"));
		user.sendMessage(bot, "admin secret ADD " + torrentFile("second", "http://127.0.0.1:1/announce"));
		// Both ADD commands are sent before either reply is awaited, so the replies are expected
		// in the order the commands were sent.
		user.expect("--> Download added to #1");
		user.expect("--> Download added to #2");
		return user;
	}

	@Test
	public void listShowsEveryDownload() throws Exception
	{
		User user = botWithTwoTorrents("listbot", "listuser");
		user.sendMessage("listbot", "BT LIST");
		user.expect("--> ** Our torrents");
		user.expect("--> Torrents: 2 - Seeding: 0 - Downloading: 0 - Queued: 2 - Upload Speed: 0.0 B/s");
		user.expect("--> #1 first [Quered] 0.0% of 1.2 KB");
		user.expect("--> #2 second [Quered]");
		user.expect("--> ** Thanks");
	}

	@Test
	public void infoNamesTheDownloadOrSaysThereIsNone() throws Exception
	{
		User user = botWithTwoTorrents("infobot", "infouser");
		user.sendMessage("infobot", "BT INFO #2");
		user.expect("--> #2 second");
		user.expect("--> Status: Quered - Size: 1.2 KB");
		user.expect("bt get #2");
		user.sendMessage("infobot", "BT INFO #3");
		// #3 lies past the two added downloads.
		user.expect("--> Package dose not exists.");
	}

	@Test
	public void getSendsTheTorrentFileOverDcc() throws Exception
	{
		User user = botWithTwoTorrents("getbot", "getuser");
		user.sendMessage("getbot", "BT GET #1");
		user.expect("--> Torrent #1 first is sending.");
		// nextDcc yields the offered transfer first, and once the receive ends it yields the
		// string finished.
		DccFileTransfer transfer = (DccFileTransfer)user.nextDcc();
		File received = File.createTempFile("received", ".torrent");
		transfer.receive(received, false);
		assertEquals("finished", user.nextDcc());
		assertArrayEquals(BotTestSupport.torrent("first", "http://127.0.0.1:1/announce"), Files.readAllBytes(received.toPath()));
		File sent = new File(System.getProperty("java.io.tmpdir"), "first.torrent");
		// Waits up to 50 × 100 ms = 5 s for the copy in the temp directory to be deleted after
		// sending.
		for(int i=0; i<50 && sent.exists(); i++)
			Thread.sleep(100);
		assertFalse(sent.exists());
		user.sendMessage("getbot", "BT GET #7");
		user.expect("--> Torrent #7 dose not exist.");
	}

	@Test
	public void adminAddsFromFileAndUrl() throws Exception
	{
		// Its port is read back below to build the ADDURL address.
		HttpServer server = BotTestSupport.tracker(BotTestSupport.torrent("fromurl", "http://127.0.0.1:1/announce"));
		User user = user("adduser", "#addbot");
		Host host = startHost("addbot", "#addbot");
		user.expect("addbot joined");
		user.sendMessage("addbot", "admin secret ADD /no/such.torrent");
		user.expect("Error: Torrent file dose not exist");
		user.sendMessage("addbot", "admin secret ADDURL http://127.0.0.1:" + server.getAddress().getPort() + "/t.torrent");
		user.expect("--> Download added to #1");
		assertEquals("fromurl", host.getDownloads()[0].getName());
		// No reply to the wrong password is awaited, and the next checked line comes from the ADD
		// without a path.
		user.sendMessage("addbot", "admin wrong ADD /no/such.torrent");
		user.sendMessage("addbot", "admin secret ADD");
		user.expect("Error: Please input more parameter!");
		server.stop(0);
	}

	@Test
	public void adminManagesDownloads() throws Exception
	{
		User user = botWithTwoTorrents("managebot", "manager");
		user.sendMessage("managebot", "admin secret START 1");
		user.expect("--> Download #1 first is started.");
		user.sendMessage("managebot", "admin secret REMOVE 2");
		user.expect("--> Download #2 second is removed.");
		user.sendMessage("managebot", "admin secret STOP 1");
		user.expect("--> Download #1 first is stopped.");
		user.sendMessage("managebot", "admin secret HOST 1");
		user.expect("--> Download #1 first is hosted.");
		user.sendMessage("managebot", "BT LIST");
		// One torrent is left after the removal, and the stopped #1 no longer counts as queued.
		user.expect("--> Torrents: 1 - Seeding: 0 - Downloading: 0 - Queued: 0");
		user.expect("--> #1 first [Stopped]");
		user.sendMessage("managebot", "admin secret QUEUE 1");
		user.expect("--> Download #1 first is in the queue.");
		user.sendMessage("managebot", "admin secret STOP 2");
		user.expect("--> Error: org.gudy.azureus2.plugins.download.DownloadException: Download #2 does not exist.");
		user.sendMessage("managebot", "admin secret START x");
		// A non-numeric index gets the same reply as a missing one.
		user.expect("--> Package dose not exists.");
	}
}
