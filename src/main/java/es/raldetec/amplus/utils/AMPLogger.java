/*
 * Provides one shared file logger through static methods. init builds it with a file appender and
 * a pattern formatter, and each level method passes its text to that logger. Until init runs the
 * logger stays null, so earlier calls are dropped without error.
 */
package es.raldetec.amplus.utils;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.format.PatternFormatter;

public class AMPLogger {
	
	//Common Paths
	static String mPath = Files.getExternalPath();
	static Logger mLogger = null;
	
	public static void init( String name, String pattern, boolean append ) {
		// Each call to init builds a new logger and replaces the previous one.
		mLogger = new Logger( "AMPLogger" );
		FileAppender fileAppender = new FileAppender();
		fileAppender.setFileName( "../.."+name );
        fileAppender.setAppend( append );
        PatternFormatter formatter = new PatternFormatter();
	    formatter.setPattern( pattern );
	    fileAppender.setFormatter( formatter );
	    mLogger.addAppender( fileAppender );
	    // With the level at DEBUG, debug and more severe messages are written, while trace
	    // messages fall below it and are filtered out.
	    mLogger.setLevel( Level.DEBUG );
	}

	public static void debug( String text ) {
		 if( mLogger!=null )
			 mLogger.debug( text);
	}
	
	public static void info( String text ) {
		if( mLogger!=null )
			mLogger.info(text);
	}

	public static void warn( String text ) {
		if( mLogger!=null )
			mLogger.warn(text);
	}

	public static void error( String text ) {
		if( mLogger!=null )
			mLogger.error(text);
	}
	
	public static void fatal( String text ) {
		if( mLogger!=null )
			mLogger.fatal(text);
	}

	public static void trace( String text ) {
		if( mLogger!=null )
			mLogger.trace(text);
	}
}
