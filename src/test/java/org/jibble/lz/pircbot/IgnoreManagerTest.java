/*
 * Tests IgnoreManager's six host mask types against users that differ in one part only, the
 * removal of expired ignore entries, and WildcardMatch's whole-text matching. Each test builds its
 * own manager, so entries never carry over between cases.
 */
package org.jibble.lz.pircbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IgnoreManagerTest {

	@Test
	public void eachHostTypeIgnoresItsMaskInAnyCase() {
		IrcUser user = new IrcUser("Nick", "Login", "Host.Example");
		// The loop and the digit sets below assume that the constants are the consecutive values 1
		// to 6.
		for(int type = IrcUser.HOST_TYPE_1; type <= IrcUser.HOST_TYPE_6; type++) {
			IgnoreManager manager = new IgnoreManager();
			manager.ignoreUser(user, type, 60000);
			String t = String.valueOf(type);
			// The same user in other letter case must match under every type.
			assertTrue(manager.isIgnored(new IrcUser("NICK", "login", "host.example")));
			// Changing only the nick still matches for types 4, 5 and 6, so those masks leave the
			// nick open.
			assertEquals("456".contains(t), manager.isIgnored(new IrcUser("Other", "Login", "Host.Example")));
			// Changing only the login still matches for types 3 and 5.
			assertEquals("35".contains(t), manager.isIgnored(new IrcUser("Nick", "Other", "Host.Example")));
			// Changing only the host still matches for types 2 and 6.
			assertEquals("26".contains(t), manager.isIgnored(new IrcUser("Nick", "Login", "other.example")));
		}
	}

	@Test
	public void expiredEntriesAreDropped() throws Exception {
		IgnoreManager manager = new IgnoreManager();
		IrcUser first = new IrcUser("first", "a", "h");
		IrcUser second = new IrcUser("second", "b", "h");
		IrcUser third = new IrcUser("third", "c", "h");
		// A duration of 0 is already over by the time isIgnored runs.
		manager.ignoreUser(first, IrcUser.HOST_TYPE_1, 0);
		manager.ignoreUser(second, IrcUser.HOST_TYPE_1, 0);
		manager.ignoreUser(third, IrcUser.HOST_TYPE_1, 300);
		// third is checked while the expired entries are still stored ahead of it, so they must
		// not hide a live entry.
		assertTrue(manager.isIgnored(third));
		assertFalse(manager.isIgnored(first));
		assertFalse(manager.isIgnored(second));
		// 400 ms is longer than the 300 ms duration of third.
		Thread.sleep(400);
		assertFalse(manager.isIgnored(third));
	}

	@Test
	public void wildcardsMatchTheWholeText() {
		WildcardMatch wm = new WildcardMatch();
		assertTrue(wm.match("nick!login@host", "*!*@host"));
		// '?' takes the single 'i', and the last '*' takes "ho" before "st".
		assertTrue(wm.match("nick!login@host", "n?ck!*@*st"));
		assertTrue(wm.match("aXbXc", "a*c"));
		assertFalse(wm.match("nick!login@host2", "*!*@host"));
		assertFalse(wm.match("nick!login@host", "nick"));
		// '?' needs exactly one character: after "n?" takes "ck", 'k' meets '!' and there is no
		// star to back up to.
		assertFalse(wm.match("nck!login@host", "n?ck*"));
	}
}
