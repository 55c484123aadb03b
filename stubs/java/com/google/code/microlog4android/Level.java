/*
 * Stand-in for microlog4android's com.google.code.microlog4android.Level: this project's own
 * small replacement. Levels in rising order of severity.
 */
package com.google.code.microlog4android;

public enum Level { TRACE, DEBUG, INFO, WARN, ERROR, FATAL }
