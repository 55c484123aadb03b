/*
 * Stand-in for microlog4android's com.google.code.microlog4android.appender.FileAppender: this
 * project's own small replacement, with only the members es.raldetec.amplus.utils.AMPLogger uses.
 */
package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.format.PatternFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes each message, formatted, as one line of a file whose name is taken relative to
 * Environment.getExternalStorageDirectory(). The file is opened at the first message: kept and
 * appended to when append is set, emptied first otherwise. A write that fails is printed, not
 * thrown.
 */
public class FileAppender {

	private String mFileName;
	private boolean mAppend;
	private PatternFormatter mFormatter;
	private Writer mWriter;

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public void setAppend(boolean append) {
		mAppend = append;
	}

	public void setFormatter(PatternFormatter formatter) {
		mFormatter = formatter;
	}

	public synchronized void doLog(Object message) {
		try {
			if (mWriter == null) {
				mWriter = new FileWriter(new File(Environment.getExternalStorageDirectory(), mFileName), mAppend);
			}
			mWriter.write(mFormatter.format(message) + "\n");
			mWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
