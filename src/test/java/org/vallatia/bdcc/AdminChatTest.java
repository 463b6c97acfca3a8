/*
 * Tests the admin DCC chat end to end through users on the local IRC server. It covers both ways
 * of opening a chat, the password prompt, the host mask check, the chat's commands, and download
 * and user events being passed into the chat. Every test starts its own bot in its own channel.
 */
package org.vallatia.bdcc;

import static org.junit.Assert.assertNull;
import static org.vallatia.bdcc.BotTestSupport.expect;
import static org.vallatia.bdcc.BotTestSupport.torrentFile;
import static org.vallatia.bdcc.BotTestSupport.user;
import static org.vallatia.bdcc.BotTestSupport.userWithBot;

import org.jibble.pircbot.DccChat;
import org.junit.Test;
import org.vallatia.bdcc.BotTestSupport.User;

import com.sun.net.httpserver.HttpServer;

public class AdminChatTest
{
	@Test
	public void chatIsOfferedOrAcceptedAndAsksForThePassword() throws Exception
	{
		User admin = userWithBot("chatadmin", "chatbot");
		admin.sendMessage("chatbot", "admin secret chatme");
		// "chatme" makes the bot offer a chat, so the user receives the request and accepts it.
		DccChat chat = (DccChat)admin.nextDcc();
		chat.accept();
		expect(chat, "Enter Your Password:");
		chat.sendLine("wrong");
		// After a wrong password the bot closes the chat, so the read sees the end of the stream.
		assertNull(chat.readLine());

		// Second way in: the user offers the chat, and the bot accepts it.
		chat = admin.dccSendChatRequest("chatbot", 20000);
		expect(chat, "Enter Your Password:");
		chat.sendLine("secret");
		expect(chat, "*** Entering DCC Chat Admin Interface");
		chat.sendLine("quit");
		// Drains the chat until the bot closes it, which shows that "quit" really ends the
		// session.
		while(chat.readLine() != null)
			; // the session ends by closing the chat, else the read times out
	}

	@Test
	public void hostsOutsideTheAdminMaskAreRefused() throws Exception
	{
		User user = userWithBot("stranger", "maskbot", "BDCC Admin Host Mask=*!*@10.*");
		user.sendMessage("maskbot", "admin secret chatme");
		user.expect("Host stranger!", "@127.0.0.1 is NOT allowed to perform a admin chat with me.");
		// The bot refuses the user's own chat offer too, so no chat is accepted within 2 s.
		assertNull(user.dccSendChatRequest("maskbot", 2000));
		user.expect("is NOT allowed");
	}

	@Test
	public void chatCommandsAndDownloadEvents() throws Exception
	{
		// The tracker's torrent body is empty because only /announce is used here.
		HttpServer tracker = BotTestSupport.tracker(new byte[0]);
		String announce = "http://127.0.0.1:" + tracker.getAddress().getPort() + "/announce";
		User admin = userWithBot("eventadmin", "eventbot", "BDCC AD Headline=Headline");
		// The download is added by message before the chat starts, so the chat attaches a listener
		// to #1 at its start.
		admin.sendMessage("eventbot", "admin secret ADD " + torrentFile("first", announce));
		admin.expect("--> Download added to #1");
		DccChat chat = admin.dccSendChatRequest("eventbot", 20000);
		expect(chat, "Enter Your Password:");
		chat.sendLine("secret");
		expect(chat, "*** For Help type");

		chat.sendLine("HELP");
		expect(chat, "--> Commands: help, list");
		chat.sendLine("start 1");
		// The parts may arrive in any order; the state, announce and scrape events come from the
		// listener.
		expect(chat, "--> Download #1 first state updated from [Quered] to [Downloading]",
				"--> Download #1 first is started.",
				"--> Download #1 first announce OK! Seed(s):2 Peer(s):3",
				"--> Download #1 first scrape OK! Seed(s):2 Peer(s):3");
		chat.sendLine("add " + torrentFile("second", announce));
		expect(chat, "--> Download added to #2");
		chat.sendLine("stop 2");
		// The second download gets its listener when it is added in the chat, so its state change
		// is reported as well.
		expect(chat, "--> Download #2 second state updated from [Quered] to [Stopped]", "--> Download #2 second is stopped.");
		chat.sendLine("list");
		expect(chat, "--> ** Headline");
		// "Downloading: 1" is the first download, started above.
		expect(chat, "--> Torrents: 2 - Seeding: 0 - Downloading: 1 - Queued: 0");
		expect(chat, "--> #2 second [Stopped]");
		chat.sendLine("info 5");
		// No download #5 exists, so getTorrentInfo returns null.
		expect(chat, "--> Package dose not exists.");
		chat.sendLine("remove 1");
		expect(chat, "--> Download #1 first is removed.");
		chat.sendLine("remove");
		// "remove" with no number is caught before it is parsed as a number.
		expect(chat, "--> Unknown command or missing parameter");

		User other = user("eventuser", null);
		// Another user's list request is reported to the admin's chat.
		other.sendMessage("eventbot", "BT LIST");
		expect(chat, "--> eventuser requesting torrent list.");
		chat.sendLine("quit");
		while(chat.readLine() != null)
			; // the session ends by closing the chat, else the read times out
		tracker.stop(0);
	}
}
