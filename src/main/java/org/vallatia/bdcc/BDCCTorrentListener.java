/*
 * Reports one download's events to a DCC chat. The constructor registers as both download and
 * tracker listener, and remove must be called to unregister both. State changes are sent only once
 * BDCCPlugin.bdccIsInited is set, scrapes only when they succeed, and announces in both outcomes.
 * Messages number downloads as index plus one, and an IOException from sending is caught and
 * dropped.
 */
package org.vallatia.bdcc;

import java.io.IOException;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadAnnounceResult;
import org.gudy.azureus2.plugins.download.DownloadListener;
import org.gudy.azureus2.plugins.download.DownloadScrapeResult;
import org.gudy.azureus2.plugins.download.DownloadTrackerListener;
import org.jibble.pircbot.DccChat;

public class BDCCTorrentListener implements DownloadListener,DownloadTrackerListener
{
	private Download download;	
	private DccChat chat;
	
	public BDCCTorrentListener(Download download, DccChat chat)
	{
		this.download = download;		
		this.chat = chat;
		// Registering inside the constructor means each new instance starts receiving callbacks at
		// once, before the caller holds it.
		download.addListener(this);
		download.addTrackerListener(this);
	}
	
	public void stateChanged(Download download, int old_state, int new_state)
	{
		try
		{			
			// A static flag on the plugin holds state messages back until it is set; scrape and
			// announce results are not gated by it.
			if(BDCCPlugin.bdccIsInited)
				chat.sendLine(new StringBuffer("--> Download #")
								   .append(download.getIndex()+1)
								   .append(" ")
								   .append(download.getName())
								   .append(" state updated from [")
								   .append(BDCCHelper.getDescriptionOfStatus(old_state))
								   .append("] to [")
								   .append(BDCCHelper.getDescriptionOfStatus(new_state))
								   .append("]").toString());
		}
		catch(IOException e)
		{
			//notification is best effort, send failures are ignored
		}
	}
	
	public Download getDownload()
	{
		return download;
	}
	
	public void remove()
	{
		// Without both removals the download keeps calling this listener and writing to the chat.
		download.removeListener(this);
		download.removeTrackerListener(this);
	}

	public void scrapeResult(DownloadScrapeResult result)
	{	
		try
		{					
			// A failed scrape sends nothing, unlike announceResult, which also reports failures
			// with the tracker's error.
			if(result.getResponseType()==DownloadScrapeResult.RT_SUCCESS)
					chat.sendLine(new StringBuffer("--> Download #")
												   .append(download.getIndex()+1)
												   .append(" ")
												   .append(download.getName())
												   .append(" scrape OK! Seed(s):")
												   .append(result.getSeedCount())
												   .append(" Peer(s):")
												   .append(result.getNonSeedCount())
												   .toString());
		}  
		catch (IOException e)
		{
			//send failures are ignored
		}				
	}

	public void announceResult(DownloadAnnounceResult result)
	{
		try
		{					
			if(result.getResponseType()==DownloadAnnounceResult.RT_SUCCESS)
				chat.sendLine(new StringBuffer("--> Download #")
												   .append(download.getIndex()+1)
												   .append(" ")
												   .append(download.getName())
												   .append(" announce OK! Seed(s):")
												   .append(result.getSeedCount())
												   .append(" Peer(s):")
												   .append(result.getNonSeedCount())
												   .toString());
			else
				chat.sendLine(new StringBuffer("--> Download #")
												   .append(download.getIndex()+1)
												   .append(" ")
												   .append(download.getName())
												   .append(" announce failed! Error: ")
												   .append(result.getError())
												   .toString());
		}
		catch (IOException e)
		{
			//send failures are ignored
		}				
	}

	/**
	 * Queue position changes are not reported.
	 */
	public void positionChanged(Download download, int oldPosition, int newPosition)
	{
		//do nothing
	}
}
