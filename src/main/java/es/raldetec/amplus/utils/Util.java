package es.raldetec.amplus.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	public Util() {
	}
	/**
	 * Permite mostrar un toast de mensaje
	 * @param context Context
	 * @param text String
	 */
	public static void showShortMessage( Context context, String text ) {
		Toast.makeText( context, text, Toast.LENGTH_SHORT).show();
	}
	public static void showLongMessage( Context context, String text ) {
		Toast.makeText( context, text, Toast.LENGTH_LONG).show();
	}
	/**
	 * Permite ocultar/mostar el teclado virtual
	 * @param context Context
	 * @param v View
	 */
	public static void hideSoftInputFromWindow( Context context, View v ) {
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow( v.getWindowToken(), 0);
	}
	public static void showSoftInputFromWindow( Context context, View v ) {
		((InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE))
    						.showSoftInput( v, 0 );
	}
	
	public static String BitmapToBase64( Bitmap bmp, Bitmap.CompressFormat compressType ) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Quality 100 is the maximum; lossless formats ignore it.
	    bmp.compress( compressType, 100, baos );
	    byte[] bytes = baos.toByteArray();
	    char[] s = Base64Coder.encode( bytes );
	    return new String( s );
	}
	
	public static Bitmap Base64ToBitmap( String base64 ) {
		byte[] bytes = Base64Coder.decode( base64 );
		return BitmapFactory.decodeByteArray( bytes, 0, bytes.length);
	}
	
	public static String StreamToBase64( InputStream is ) {
		byte[] bytes = StreamToByteArray( is );
		char[] s = Base64Coder.encode( bytes );
		return new String( s );
	}
	
	public static InputStream Base64ToStream( String base64 ) {
		byte[] bytes = Base64ToByteArray( base64 );
		ByteArrayInputStream is = new ByteArrayInputStream( bytes );
		return is;
	}
	
	public static byte[] Base64ToByteArray( String base64 ) {
		return Base64Coder.decode( base64 );
	}
	
	public static String byteArrayToString( byte[] bytes ) {
		return new String( bytes );
	}
	
	/**
	 * Reads one byte per call until -1; on an IOException it returns null rather than a partial
	 * array, and the stream is left open.
	 */
	public static byte[] StreamToByteArray(InputStream is) {
	    byte[] result = null;
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    try {
	        int next = is.read();
	        while ( next > -1 ) {
	            bos.write( next );
	            next = is.read();
	        }
	        bos.flush();
	        result = bos.toByteArray();
	    } catch ( IOException e ) {
	        e.printStackTrace();
	    }
	    return result;
	}
	
	public static String getDeviceID( Context context ) {
		TelephonyManager mgr = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		return mgr.getDeviceId();
	}
	
	private static String getHexCode( String hexStr ) {
		// Pulls out the four hex digits of the first "_xHHHH_" marker, or an empty string when
		// there is none.
		Pattern pattern = Pattern.compile( "_x([0-9a-fA-F]{4})_" );
	    Matcher matcher = pattern.matcher( hexStr );
	    
	    return (matcher.find())? matcher.group(1):"";   
	}
	
	public static String replaceHexCode( String str ) {
		int aux;
		String strCode = getHexCode( str );
		try {
			// The digits are parsed as hex, so "_x0024_" gives "$" and "_x002F_" gives "/".
			aux = Integer.parseInt( strCode, 16 );
			String replace = String.valueOf( (char) aux );
			// Every marker with this code is replaced by its character, then the markers left are
			// decoded the same way; with none left the empty code throws and ends it.
			str = replaceHexCode( str.replace( String.format( "_x%s_", strCode ), replace ) );
		} catch( Exception e ) {}
		
		return str;
	}
	
	public static String putHexCode( String str, String code ) {
		//Convierte el código en su equivalente hexadecimal
		String strCode = StringToHex.convertStringToHex( code );
		// The "00" pad only gives four digits when the converted code is two hex digits long, as
		// for a single ASCII character.
		return str.replace( code, String.format( "_x00%s_", strCode  ) );
	}
	
	public static String StreamToString( InputStream is ) {
		// readLine drops the line breaks, so lines are joined with no separator; e.g. "a\nb"
		// becomes "ab".
		BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
		StringBuilder str = new StringBuilder();
		String line;
		try {
			while ( ( line = br.readLine() ) != null ) 
				str.append( line );
			is.close();
			br.close();
	    
			return str.toString();
		} catch ( IOException e ) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Retorna un objeto tipo Display con las propiedades de la pantalla
	 * @param ctx
	 * @return
	 */
	public static Display getDisplay( Context ctx ) {
		WindowManager wm = (WindowManager) ctx.getSystemService( Context.WINDOW_SERVICE );
		Display display = wm.getDefaultDisplay();
		return display;
	}
	/**
	 * Permite consultar la memoria disponible
	 * @param context Context
	 * @return long memoria en MB
	 */
	public static long getMemoryUsage( Context context ) {
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo( mi );
	    // Divides by 1048576 (1024*1024) to give whole megabytes, rounding down.
	    return mi.availMem / 1048576L;
	}
	/**
	 * Permite consultar el tamaño del filesystem
	 * @return
	 */
	public static int getFileSystemSize() {
		return Files.getAvailableSize( Environment.getRootDirectory().getAbsolutePath() );
	}
	/**
	 * Permite mostrar un PDF en el dispositivo
	 * @param ctx Context
	 * @param filePath String
	 * @param base64 String
	 * @return
	 */
	public static boolean showPDF( Context ctx, String filePath, String base64 ) {
		boolean callback;
		InputStream is = Base64ToStream( base64 );
		File file = new File( filePath );
		try {
			Files.saveFile( file, is );
			// The stream is closed only when saving succeeds.
			is.close();
			showPDF( ctx, file );
			//Borra el archivo temporal al salir, ya que el visor lo abre después
			file.deleteOnExit();
			callback = true;
		} catch( IOException io ) {
			io.printStackTrace();
			callback = false;
		}
		return callback;
	}
	/**
	 * Permite visualizar un PDF en el dispositivo
	 * @param ctx
	 * @param filePath
	 */
	public static void showPDF( Context ctx, String filePath ) {
		File file = new File( filePath );
		showPDF( ctx, file );
	}
	/**
	 * Permite visualizar un PDF en el dispositivo
	 * @param ctx
	 * @param file
	 */
	public static void showPDF( Context ctx, File file ) {
		if( file.exists() ) {
			//Crea un intent para abrir aplicación de PDF
			Uri path = Uri.fromFile( file );
			Intent intent = new Intent( Intent.ACTION_VIEW );
			intent.setDataAndType( path, "application/pdf" );
			// A missing file does nothing and shows no message; a missing PDF viewer shows a short
			// toast.
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ); 
			try {
				ctx.startActivity( intent );
			} catch ( ActivityNotFoundException e ) {
				showShortMessage( ctx, "No PDF" );
			}
		} 
	}

	public static boolean openFile( Context ctx, String filePath, String base64 ) {
		boolean callback;
		InputStream is = Base64ToStream( base64 );
		File file = new File( filePath );
		try {
			Files.saveFile( file, is );
			is.close();
			openFile( ctx, file );
			//Borra el archivo temporal al salir, ya que el visor lo abre después
			file.deleteOnExit();
			callback = true;
		} catch( IOException io ) {
			io.printStackTrace();
			callback = false;
		}
		return callback;
	}

	public static void openFile( Context ctx, String filePath ) {
		File file = new File( filePath );
		openFile( ctx, file );
	}

	public static void openFile( Context ctx, File file ) {
		// Get URI of file
		if( file.exists() ) {
			Uri uriPath = Uri.fromFile( file );
			Intent intent = new Intent( Intent.ACTION_VIEW );
			// No MIME type is set, so the handler is chosen from the URI alone; when no activity
			// matches, nothing happens.
			intent.setData( uriPath );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			try {
				ctx.startActivity( intent );
			} catch ( ActivityNotFoundException e ) {

			}
		}
	}
}
