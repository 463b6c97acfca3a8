/*
 * IrcException subtype for a refused nick that passes its message up.
 */
package org.jibble.lz.pircbot;

public class NickAlreadyInUseException extends IrcException {
	
	public NickAlreadyInUseException(String e) {
		super(e);
	}

}
