package es.raldetec.amplus.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * File and folder helpers on paths given as strings; folder paths end in "/".
 */
public class Files {

	/**
	 * The external storage folder, ending in "/".
	 */
	public static String getExternalPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * Creates the folder with its missing parents.
	 */
	public static boolean createDirectory( String path, boolean overwrite ) {
		return createDirectory( path, overwrite, true );
	}

	/**
	 * True when the folder exists or was made. With overwrite an existing folder is deleted with
	 * its contents first; with recursive its missing parents are made too.
	 */
	public static boolean createDirectory( String path, boolean overwrite, boolean recursive ) {
		File dir = new File( path );
		// With overwrite, the old folder and its contents are gone before it is made again, so the
		// result is empty.
		if ( overwrite )
			deleteDirectory( path );
		if ( dir.isDirectory() )
			return true;
		// Another thread may make the same folder meanwhile: mkdirs then fails, yet it exists.
		return ( recursive ? dir.mkdirs() : dir.mkdir() ) || dir.isDirectory();
	}

	/**
	 * Deletes the folder and everything in it; a plain file is deleted too.
	 */
	public static boolean deleteDirectory( String path ) {
		return deleteRecursive( new File( path ) );
	}

	private static boolean deleteRecursive( File file ) {
		// This is null for a plain file, which is then deleted on its own.
		File[] children = file.listFiles();
		if ( children != null ) {
			// Children go first because a folder deletes only when empty. A child that stays makes
			// the parent's delete, and the result, false.
			for ( File child : children )
				deleteRecursive( child );
		}
		return file.delete();
	}

	public static boolean deleteFile( String path ) {
		return new File( path ).delete();
	}

	public static boolean exists( String path ) {
		return new File( path ).exists();
	}

	/**
	 * Moves a file, replacing any file at the target. Moving a file onto itself leaves it in place
	 * and succeeds.
	 */
	public static boolean move( String from, String to ) {
		File source = new File( from );
		File target = new File( to );
		// The paths are compared as absolute paths, so a relative and an absolute name for the
		// same file match.
		if ( source.getAbsoluteFile().equals( target.getAbsoluteFile() ) )
			return source.exists();
		if ( !source.exists() )
			return false;
		// The target is deleted first so the rename can take its place. If the rename fails, false
		// is returned with the target already gone.
		target.delete();
		return source.renameTo( target );
	}

	/**
	 * Writes the text as UTF-8; false when it could not be written.
	 */
	public static boolean saveTextFile( File file, String text ) {
		try {
			writeText( file, text );
			return true;
		} catch ( IOException e ) {
			e.printStackTrace();
			return false;
		}
	}

	public static void saveTextFile( String path, String text ) throws IOException {
		writeText( new File( path ), text );
	}

	private static void writeText( File file, String text ) throws IOException {
		Writer out = new OutputStreamWriter( new FileOutputStream( file ), "UTF-8" );
		try {
			out.write( text );
		} finally {
			// close also flushes the writer's buffer, so the text reaches the file.
			out.close();
		}
	}

	/**
	 * Copies the stream to the file, making its missing folders; false when it could not be
	 * written. The stream is left open.
	 */
	public static boolean saveFile( String path, InputStream is ) {
		try {
			saveFile( new File( path ), is );
			return true;
		} catch ( IOException e ) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the stream to the file, making its missing folders. The stream is left open.
	 */
	public static void saveFile( File file, InputStream is ) throws IOException {
		File parent = file.getParentFile();
		// The result is not checked. A folder that could not be made shows up as
		// FileNotFoundException on the next line.
		if ( parent != null )
			parent.mkdirs();
		FileOutputStream out = new FileOutputStream( file );
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ( ( read = is.read( buffer ) ) != -1 )
				out.write( buffer, 0, read );
		} finally {
			out.close();
		}
	}

	/**
	 * Free space of the file system holding the path, in whole megabytes.
	 */
	public static int getAvailableSize( String path ) {
		StatFs stat = new StatFs( path );
		// The division truncates: 1572864 free bytes gives 1.
		return (int) ( stat.getAvailableBytes() / 1048576L );
	}
}
