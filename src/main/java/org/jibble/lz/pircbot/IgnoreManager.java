/*
 * Keeps a list of ignored users, each a copy carrying its own start time, duration and mask type.
 * ignoreUser adds entries, and isIgnored first purges expired ones, then wildcard-matches the
 * caller's full lowercased mask against each remaining entry's mask.
 */
package org.jibble.lz.pircbot;

import java.util.Iterator;
import java.util.Vector;

public class IgnoreManager {
	private Vector ignoreList;
	
	public IgnoreManager() {
		ignoreList = new Vector();	
	}
	
	public void ignoreUser(IrcUser user,int type,long duration) {
		IrcUser iuser = new IrcUser(user);
		iuser.ignore(duration, type);		
		ignoreList.add(iuser);
	}	
	
	public boolean isIgnored(IrcUser user) {
		String usermask = user.toString().toLowerCase();
		WildcardMatch wm = new WildcardMatch();
		// drop entries whose ignore period has expired
		for(int i=0;i<ignoreList.size();i++) {			
			IrcUser iuser = (IrcUser)ignoreList.get(i);
			if(!iuser.isIgnored()) {
				ignoreList.remove(i);
				// Removal shifts the next entry into index i, so stepping back keeps that entry
				// from being skipped.
				i--;
			}			
		}
		Iterator iter = ignoreList.iterator();
		while(iter.hasNext()) {
			IrcUser ignoredUser = (IrcUser)iter.next();
			String ignoredUserMask = ignoredUser.mask(ignoredUser.getIgnoredType()).toLowerCase();
			if(wm.match(usermask, ignoredUserMask))				
				return true;
		}
		return false;
	}
}
