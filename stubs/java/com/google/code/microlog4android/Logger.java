/*
 * Stand-in for microlog4android's com.google.code.microlog4android.Logger: this project's own
 * small replacement, with only the members es.raldetec.amplus.utils.AMPLogger uses.
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.FileAppender;

import java.util.ArrayList;

/**
 * Hands each message at or above its level to its appenders.
 */
public class Logger {

	private final ArrayList<FileAppender> mAppenders = new ArrayList<FileAppender>();
	private Level mLevel = Level.DEBUG;

	/**
	 * The name is not written anywhere: no pattern here prints it.
	 */
	public Logger(String name) {
	}

	public void addAppender(FileAppender appender) {
		mAppenders.add(appender);
	}

	public void setLevel(Level level) {
		mLevel = level;
	}

	public void trace(Object message) {
		log(Level.TRACE, message);
	}

	public void debug(Object message) {
		log(Level.DEBUG, message);
	}

	public void info(Object message) {
		log(Level.INFO, message);
	}

	public void warn(Object message) {
		log(Level.WARN, message);
	}

	public void error(Object message) {
		log(Level.ERROR, message);
	}

	public void fatal(Object message) {
		log(Level.FATAL, message);
	}

	private void log(Level level, Object message) {
		if (level.compareTo(mLevel) >= 0) {
			for (FileAppender appender : mAppenders) {
				appender.doLog(message);
			}
		}
	}
}
