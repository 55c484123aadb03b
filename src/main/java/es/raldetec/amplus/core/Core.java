/*
 * Static entry points that configure the app and then start it. Before startup, the setters write
 * shared static state into Path, Global and SplashDrawable. Then init opens SplashActivity and
 * finishes the calling activity. Nothing here checks that the setters ran before init.
 */
package es.raldetec.amplus.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import es.raldetec.amplus.core.activities.SplashActivity;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.utils.AMPLogger;

public class Core 
{
	/**
	 * Stays null until setSplashResource runs; init does not assign it.
	 */
	public static Drawable SplashDrawable = null;
	
	
	public static void init(Activity activity)
	{
		openSplash(activity);
	}
	
	public static void setRootDirectoryName(String name)
	{
		Path.setAppDir(name);
	}
	
	public static void setSplashResource(Resources res, int resourceId)
	{
		Core.SplashDrawable = res.getDrawable(resourceId);
	}
	
	public static void setContext(Context context)
	{
		// Stores an empty string when the package lookup fails.
		Global.VERSION_NAME = getApplicationVersionName(context);
	}
	
	public static void setDbEncrypted(boolean encrypted) 
	{
		Global.DB_ENCRYPTED = encrypted;
	}
	
	private static void openSplash(Activity activity)
	{
		Intent itt = new Intent(activity.getApplicationContext(), SplashActivity.class);
		activity.startActivity(itt);
		// Finishing the caller drops it from the back stack, so pressing Back on the splash does
		// not return to it.
		activity.finish();
	}
	
	private static String getApplicationVersionName(Context context)
	{
		PackageInfo pi = getPackageInfo(context);
		return (pi != null)? pi.versionName : ""; 
	}
	
	private static PackageInfo getPackageInfo(Context context)
	{
		PackageInfo packageInfo = null;
		try 
		{
			// Flags of 0 request only the basic PackageInfo, which still carries versionName.
			packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
			
			packageInfo = null;
		}
		
		return packageInfo;
	}
}
