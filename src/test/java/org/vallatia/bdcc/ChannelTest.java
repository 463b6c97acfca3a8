package org.vallatia.bdcc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.vallatia.bdcc.BotTestSupport.startHost;
import static org.vallatia.bdcc.BotTestSupport.user;
import static org.vallatia.bdcc.BotTestSupport.userWithBot;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.vallatia.bdcc.BotTestSupport.User;

public class ChannelTest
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
		User op = userWithBot("keeper", "staybot");
		op.kick("#staybot", "staybot");
		op.expect("staybot joined #staybot");

		op.ban("#staybot", "staybot!*@*");
		op.kick("#staybot", "staybot");
		long kicked = System.currentTimeMillis();
		Thread.sleep(1500);
		op.unBan("#staybot", "staybot!*@*");
		op.expect("staybot joined #staybot");
		assertTrue("rejoined only after the 5 s retry", System.currentTimeMillis() - kicked >= 4000);

		op.sendRawLine("OPER bdcc bdcc");
		op.sendRawLine("KILL staybot :test");
		op.expect("staybot joined #staybot");
	}

	@Test
	public void versionRequestIsAnswered() throws Exception
	{
		User user = userWithBot("asker", "versionbot");
		user.sendCTCPCommand("versionbot", "VERSION");
		user.expect("VERSION " + BDCCIrcClient.VERSION_INFO + " running on Azureus ");
	}

	@Test
	public void channelTriggersAnswerWithTwoNotices() throws Exception
	{
		User user = userWithBot("lister", "triggerbot", "BDCC AD Creditline=by the test");
		user.sendMessage("#triggerbot", "!list triggerbot");
		user.expect("BDCC Active");
		user.expect("List Trigger:\u000303[\u000312/MSG triggerbot BT LIST\u000303] - ", "by the test - " + BDCCIrcClient.VERSION_INFO);
		user.sendMessage("#triggerbot", "!list otherbot");
		assertNull(user.lines.poll(3, TimeUnit.SECONDS));
		user.sendMessage("#triggerbot", "!btlist");
		user.expect("BDCC Active");
		user.expect("Get Trigger");
	}
}
