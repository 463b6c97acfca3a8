/*
 * Holds a user's nick, login and host, and builds IRC masks from them in six shapes chosen by the
 * HOST_TYPE constants. It also carries ignore state: ignore stamps a start time, type and
 * duration, which isIgnored later compares with the clock.
 */
package org.jibble.lz.pircbot;

import java.util.Date;

public class IrcUser  {
	private String nick;
	private String login;
	private String host;
	private Date ignoredTime;
	private long ignoreDuration;
	private int ignoredType;
	
	public static final int			HOST_TYPE_1 = 1;//nick!login@host
	public static final int			HOST_TYPE_2 = 2;//nick!login@*
	public static final int			HOST_TYPE_3 = 3;//nick!*@host
	public static final int			HOST_TYPE_4 = 4;//*!login@host
	public static final int			HOST_TYPE_5 = 5;//*!*@host
	public static final int			HOST_TYPE_6 = 6;//*!login@*
	
	public IrcUser(String nick, String login, String host) {
		this.nick = nick;
		this.login = login;
		this.host = host;
	}

	/**
	 * Copies only the identity fields and leaves the ignore state unset, so ignore must run before
	 * isIgnored reads ignoredTime.
	 */
	public IrcUser(IrcUser user) {
		nick = user.getNick();
		login = user.getLogin();
		host = user.getHost();
	}
	
	public String getHost() {		
		return host;
	}
	
	public void setHost(String host) {		
		this.host = host;
	}
	
	protected Date getIgnoredTime() {
		return ignoredTime;
	}	
	protected void setIgnoredTime(Date ignoredTime) {
		this.ignoredTime = ignoredTime;
	}
	protected long getIgnoreDuration() {		
		return ignoreDuration;
	}
	
	protected void setIgnoreDuration(long ignoreDuration) {		
		this.ignoreDuration = ignoreDuration;
	}
	
	public String getLogin() {		
		return login;
	}
	
	public void setLogin(String login) {		
		this.login = login;
	}
	
	public String getNick() {		
		return nick;
	}
	
	public void setNick(String nick) {		
		this.nick = nick;
	}
	
	public String toString() {
		return mask(HOST_TYPE_1);		
	}
	
	public String mask(int type) {	
		switch(type) {
			case HOST_TYPE_1 : return nick + "!" + login + "@" + host;
			case HOST_TYPE_2 : return nick + "!" + login + "@*";
			case HOST_TYPE_3 : return nick + "!*@" + host;
			case HOST_TYPE_4 : return "*!" + login + "@" + host;
			case HOST_TYPE_5 : return "*!*@" + host;
			case HOST_TYPE_6 : return "*!" + login + "@*";
			default : return null;
		}
	}
	
	protected int getIgnoredType() {
		return ignoredType;
	}

	protected void setIgnoredType(int ignoredType) {
		this.ignoredType = ignoredType;
	}

	protected void ignore(long duration,int type) {
		setIgnoredTime(new Date());
		setIgnoredType(type);
		setIgnoreDuration(duration);
	}
	
	protected boolean isIgnored() {
		Date now = new Date();
		// The user stays ignored while now is before start plus duration, both in milliseconds.
		// For example, a duration of 60000 ignores for one minute, and zero or a negative duration
		// is never ignored.
		if(now.getTime()<ignoredTime.getTime()+ignoreDuration) {
			return true;
		}		
		return false;
	}
}
