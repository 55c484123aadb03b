/*
 * Reports whether the pattern occurs anywhere in the text, not necessarily across the whole of it;
 * null text gives false.
 */
package es.raldetec.amplus.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regex {
	public static boolean validate( String regex, String text) {
		boolean found = false;
		if( text!= null ) {
		  Pattern patt = Pattern.compile(regex);
		  Matcher matcher = patt.matcher(text);
		  found = matcher.find();
		}
		return found;
	}
}
