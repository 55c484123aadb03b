/*
 * Stand-in for microlog4android's com.google.code.microlog4android.format.PatternFormatter: this
 * project's own small replacement, with only the members es.raldetec.amplus.utils.AMPLogger uses.
 */
package com.google.code.microlog4android.format;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a message by a pattern: %d is the date and time (yyyy-MM-dd HH:mm:ss,SSS), %m the
 * message, %T the throwable; the Logger here takes no throwable, so %T is always empty. Any other
 * text is kept as it is.
 */
public class PatternFormatter {

	private String mPattern = "%m";

	public void setPattern(String pattern) {
		mPattern = pattern;
	}

	public String format(Object message) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date());
		// The message goes in last, so a '%' in it is never taken for a conversion.
		return mPattern.replace("%d", date).replace("%T", "").replace("%m", String.valueOf(message));
	}
}
