/*
 * Checked exception for IRC errors, carrying only a message string.
 */
package org.jibble.lz.pircbot;

public class IrcException extends Exception {
	
	public IrcException(String e) {
		super(e);
	}
}
