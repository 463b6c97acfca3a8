/*
 * Static helpers for the plugin's chat text: splitting a message on spaces, rendering a count of
 * seconds as a compact duration, and naming download states.
 */
package org.vallatia.bdcc;

import java.util.StringTokenizer;
import java.util.Vector;

import org.gudy.azureus2.plugins.download.Download;

public class BDCCHelper
{
	public static String[] splitWords(String message)
	{
		// Null or empty input yields an empty array. Runs of spaces yield no empty words, because
		// StringTokenizer skips repeated delimiters.
		if(message==null || message.length()==0)
			return new String[0];
		
		StringTokenizer st = new StringTokenizer(message," ");
		Vector v = new Vector();
		
		while(st.hasMoreTokens())
		{
			String word = st.nextToken();
			v.add(word);
		}
		
		String[] words = new String[v.size()];
		v.toArray(words);
		return words;
	}
	
	public static String formatTime(long time)
	{
		int secs = (int)time%60;
		int mins = (int)(time/60)%60;
		int hours = (int)(time/3600)%24;
		int days = (int)(time/86400);
		String result = "";
		
		// Once days appear, minutes and seconds are dropped, and once hours appear, seconds are
		// dropped. For example, 3725 gives "1h 02m ", 90061 gives "1d 1h ", 45 gives "45s ", and 0
		// gives an empty string.
		if(days>0)
			result = days + "d ";
		if(hours>0 || days>0)
			result += hours + "h ";
		if(days==0 && (mins>0 || hours>0) && mins<10)
			result += "0"+mins + "m "; 
		if(days==0 && (mins>0 || hours>0) && mins>=10)
			result += mins + "m ";	 
		if(hours==0 && days==0 && (secs>0 || mins>0) && secs<10)
			result += "0"+secs + "s ";	
		if(hours==0 && days==0 && (secs>0 || mins>0) && secs>=10)
			result += secs + "s ";
		return result;
	}
	
	public static String getDescriptionOfStatus(int status)
	{
		switch(status)
		{
			case Download.ST_WAITING:return "Waiting";
			case Download.ST_PREPARING : return "Preparing";
			case Download.ST_READY : return "Ready";
			case Download.ST_DOWNLOADING : return "Downloading";
			case Download.ST_SEEDING : return "Seeding";
			case Download.ST_STOPPING : return "Stopping";
			case Download.ST_STOPPED : return "Stopped";
			case Download.ST_ERROR : return "Error";
			case Download.ST_QUEUED   : return "Quered";
			// Unknown states map to an empty string.
			default:return "";
		}
	}
}
