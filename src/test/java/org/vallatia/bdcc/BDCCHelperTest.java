/*
 * Tests BDCCHelper's parsing and formatting helpers, including their empty, null and zero input.
 */
package org.vallatia.bdcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.gudy.azureus2.plugins.download.Download;
import org.junit.Test;

public class BDCCHelperTest
{
	@Test
	public void splitWordsSkipsRunsOfSpaces()
	{
		// Leading, trailing and doubled spaces produce no empty words.
		assertArrayEquals(new String[] {"BT", "GET", "#1"}, BDCCHelper.splitWords(" BT  GET #1 "));
		assertEquals(0, BDCCHelper.splitWords("").length);
		assertEquals(0, BDCCHelper.splitWords(null).length);
	}

	@Test
	public void formatTimeShowsTheLargestUnits()
	{
		// 3725 s is 1 h 2 min 5 s; only the two largest units are shown, so the seconds are
		// dropped.
		assertEquals("1h 02m ", BDCCHelper.formatTime(3725));
		assertEquals("01m 05s ", BDCCHelper.formatTime(65));
		// The minutes and seconds are padded to two digits, the hours are not.
		assertEquals("10m 00s ", BDCCHelper.formatTime(600));
		// 90061 s is 1 d 1 h 1 min 1 s, shown as days and hours only.
		assertEquals("1d 1h ", BDCCHelper.formatTime(90061));
		assertEquals("", BDCCHelper.formatTime(0));
	}

	@Test
	public void statusDescriptions()
	{
		assertEquals("Quered", BDCCHelper.getDescriptionOfStatus(Download.ST_QUEUED));
		assertEquals("Seeding", BDCCHelper.getDescriptionOfStatus(Download.ST_SEEDING));
		// A state without a description gives an empty text.
		assertEquals("", BDCCHelper.getDescriptionOfStatus(0));
	}
}
