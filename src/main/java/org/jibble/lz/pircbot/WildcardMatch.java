/*
 * Matching walks text and mask together and remembers the last '*' and the text position where it
 * began. On a mismatch it backtracks, so that star takes one more character. "aXbXc" against "a*c"
 * first lets '*' take nothing, then one, two and three characters until 'c' lines up.
 */
package org.jibble.lz.pircbot;

/**
 * Matches a whole text against a mask: '*' stands for any run of characters, '?' for one character.
 */
public class WildcardMatch {

	public boolean match(String text, String pattern) {
		int t = 0, p = 0, star = -1, mark = 0;
		while(t < text.length()) {
			if(p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t))) {
				t++;
				p++;
			}
			else if(p < pattern.length() && pattern.charAt(p) == '*') {
				// remember the star and let it match nothing for now
				star = p++;
				mark = t;
			}
			else if(star >= 0) {
				// let the last star take one more character
				p = star + 1;
				t = ++mark;
			}
			else
				return false;
		}
		// Stars left at the end match the empty rest, so "ab" against "ab**" ends true.
		while(p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}
}
