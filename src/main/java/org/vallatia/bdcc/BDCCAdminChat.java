/*
 * Runs one admin's DCC chat session from start to end inside the constructor, so the calling
 * thread stays busy until "quit" or until the chat closes. Each line is split into words, and
 * handle dispatches it to BDCCAdminCommands. Numbered commands go on to handleNumbered. A
 * BDCCTorrentListener is attached to every download that exists at the start and to every download
 * added during the chat. All of these listeners are removed when the session ends.
 */
package org.vallatia.bdcc;

import java.io.IOException;
import java.util.Vector;

import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.download.Download;
import org.jibble.pircbot.DccChat;

/**
 * The admin's DCC chat session: runs the commands typed into the chat until "quit" or until the
 * chat closes, and reports the downloads' events into it meanwhile.
 */
public class BDCCAdminChat
{
	private BDCCAdminCommands commands;
	private DccChat chat;
	private PluginConfig config;
	/**
	 * Listeners of this session only, one per download reported to this chat. Entries are added
	 * but never removed while the chat runs.
	 */
	private Vector listeners = new Vector();
	
	public BDCCAdminChat(BDCCAdminCommands commands, DccChat chat, PluginConfig config)
	{
		this.commands = commands;
		this.chat = chat;
		this.config = config;
		Download[] downloads = commands.getDownloads();
		for(int i=0; i<downloads.length; i++)
			listeners.add(new BDCCTorrentListener(downloads[i], chat));
		try
		{
			String line;
			// The command is matched after trim and without regard to case, so " QUIT " also ends
			// the loop. A null line means the other side closed the chat.
			while((line = chat.readLine()) != null && !line.trim().equalsIgnoreCase("quit"))
				handle(BDCCHelper.splitWords(line));
		}
		catch(IOException e)
		{
			//the chat was closed
		}
		for(int i=0; i<listeners.size(); i++)
			((BDCCTorrentListener)listeners.get(i)).remove();
		// The client's admin chat is cleared only if it still points to this chat, so a newer
		// session that replaced it keeps its reference.
		if(commands.client.adminChat == chat)
			commands.client.adminChat = null;
		try
		{
			chat.close();
		}
		catch(IOException e)
		{
			//already closed
		}
	}
	
	/**
	 * Only send failures escape to the constructor, and they end the session. Every other failure
	 * becomes a reply line, and the chat continues.
	 */
	private void handle(String[] words) throws IOException
	{
		if(words.length == 0)
			return;
		// Commands are compared in lower case, so "HELP" and "help" both work.
		String command = words[0].toLowerCase();
		try
		{
			if(command.equals("help"))
				chat.sendLine("--> Commands: help, list, info N, add FILE, addurl URL, queue N, start N, stop N, remove N, host N, quit");
			else if(command.equals("list"))
			{
				chat.sendLine("--> ** " + config.getPluginStringParameter("BDCC AD Headline", ""));
				chat.sendLine("--> " + commands.getStatusLines());
				sendLines(commands.getAllTorrents());
				chat.sendLine("--> ** " + config.getPluginStringParameter("BDCC AD Creditline", ""));
			}
			else if(words.length < 2)
				chat.sendLine("--> Unknown command or missing parameter, type \"help\" for the commands.");
			else if(command.equals("add") || command.equals("addurl"))
			{
				int position = command.equals("add") ? commands.add(words[1]) : commands.addUrl(words[1]);
				// A negative number comes only from add when the file is missing. addUrl reports
				// its failures as exceptions, which are caught below.
				if(position < 0)
					chat.sendLine("--> Error: Torrent file dose not exist");
				else
				{
					// The listener lets the new download's events show up in this chat, just like
					// those of downloads that existed at the start.
					listeners.add(new BDCCTorrentListener(commands.find(position), chat));
					chat.sendLine("--> Download added to #" + position);
				}
			}
			else
				handleNumbered(command, Integer.parseInt(words[1]));
		}
		catch(NumberFormatException e)
		{
			// A non-numeric N, as in "start x", gets the same answer as an unknown package number.
			chat.sendLine("--> Package dose not exists.");
		}
		catch(Exception e)
		{
			// This catches, among others, the DownloadException thrown for an unknown number in
			// start/stop/queue/remove/host, so the admin sees "Error: …" instead of losing the
			// session.
			chat.sendLine("--> Error: " + e);
		}
	}
	
	private void handleNumbered(String command, int n) throws Exception
	{
		if(command.equals("info"))
		{
			String[] info = commands.getTorrentInfo(n);
			if(info == null)
				chat.sendLine("--> Package dose not exists.");
			else
				sendLines(info);
		}
		else if(command.equals("queue"))
			chat.sendLine("--> Download #" + n + " " + commands.queueTorrent(n) + " is in the queue.");
		else if(command.equals("start"))
			chat.sendLine("--> Download #" + n + " " + commands.startTorrent(n) + " is started.");
		else if(command.equals("stop"))
			chat.sendLine("--> Download #" + n + " " + commands.stopTorrent(n) + " is stopped.");
		else if(command.equals("remove"))
			chat.sendLine("--> Download #" + n + " " + commands.removeTorrent(n) + " is removed.");
		else if(command.equals("host"))
			chat.sendLine("--> Download #" + n + " " + commands.hostTorrent(n) + " is hosted.");
		else
			chat.sendLine("--> Unknown command, type \"help\" for the commands.");
	}
	
	private void sendLines(String[] lines) throws IOException
	{
		for(int i=0; i<lines.length; i++)
			chat.sendLine("--> " + lines[i]);
	}
}
