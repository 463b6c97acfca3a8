package org.vallatia.bdcc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.vallatia.bdcc.BotTestSupport.startHost;
import static org.vallatia.bdcc.BotTestSupport.user;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.vallatia.bdcc.BotTestSupport.User;

public class ChannelJobsTest
{
	@Test
	public void startJoinsEveryChannelWithItsKeyAndPostsTheAd() throws Exception
	{
		User user = user("adwatcher", "#adkeyed");
		user.setMode("#adkeyed", "+k adkey");
		user.joinChannel("#adfree");
		user.expect("adwatcher joined #adfree");
		startHost("adbot", "#adkeyed,#adfree", "BDCC IRC Channel Password 1=adkey", "BDCC Enable AD=true",
				"BDCC AD Headline=Fresh torrents");
		user.expect("adbot joined #adkeyed", "adbot joined #adfree");
		user.expect("adbot to #adkeyed: \u000303[\u000312BDCC Active\u000303] - Torrents:\u000303[\u0003120");
		user.expect("adbot to #adkeyed: \u000303Message:\u000303[\u000312Fresh torrents");
	}

	@Test
	public void staysOnAfterKickBanAndLostConnection() throws Exception
	{
		User op = user("keeper", "#staytest");
		startHost("staybot", "#staytest");
		op.expect("staybot joined #staytest");
		op.kick("#staytest", "staybot");
		op.expect("staybot joined #staytest");

		op.ban("#staytest", "staybot!*@*");
		op.kick("#staytest", "staybot");
		long kicked = System.currentTimeMillis();
		Thread.sleep(1500);
		op.unBan("#staytest", "staybot!*@*");
		op.expect("staybot joined #staytest");
		assertTrue("rejoined only after the 5 s retry", System.currentTimeMillis() - kicked >= 4000);

		op.sendRawLine("OPER bdcc bdcc");
		op.sendRawLine("KILL staybot :test");
		op.expect("staybot joined #staytest");
	}

	@Test
	public void versionRequestIsAnswered() throws Exception
	{
		User user = user("asker", "#versiontest");
		startHost("versionbot", "#versiontest");
		user.expect("versionbot joined");
		user.sendCTCPCommand("versionbot", "VERSION");
		user.expect("VERSION " + BDCCIrcClient.VERSION_INFO + " running on Azureus ");
	}

	@Test
	public void channelTriggersAnswerWithTwoNotices() throws Exception
	{
		User user = user("lister", "#triggertest");
		startHost("triggerbot", "#triggertest", "BDCC AD Creditline=by the test");
		user.expect("triggerbot joined");
		user.sendMessage("#triggertest", "!list triggerbot");
		user.expect("BDCC Active");
		user.expect("List Trigger:\u000303[\u000312/MSG triggerbot BT LIST\u000303] - ", "by the test - " + BDCCIrcClient.VERSION_INFO);
		user.sendMessage("#triggertest", "!list otherbot");
		assertNull(user.lines.poll(3, TimeUnit.SECONDS));
		user.sendMessage("#triggertest", "!btlist");
		user.expect("BDCC Active");
		user.expect("Get Trigger");
	}
}
