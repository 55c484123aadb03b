/*
 * Captures a photo and hands it to an external document scanner app, blocking the plugin call
 * until both activities report back. execute builds a timestamped input path and a Scanned output
 * path, starts the camera, then waits; onActivityResult starts the scanner after a good capture.
 * The scanned file is moved over the input path, which is returned to JavaScript; if the scanner
 * cannot start, an alert offers the addon's download address.
 */
package es.raldetec.amplus.core.plugins;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.phonegap.api.PluginResult;

import es.raldetec.amplus.core.activities.RequestCodes;
import es.raldetec.amplus.core.globals.AddonsManager;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.data.device.Addon;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;

import java.io.File;

import org.json.JSONArray;

@SuppressWarnings("unused")
public class PGDocumentScanPlugin extends BasePlugin {
	final private String APP_NAME = "CamScanner";
	final private String SCAN_ACTION = "com.intsig.camscanner.SCAN";

	private String mInputImagePath;
	/**
	 * Same path with Scanned before the extension, for example <blobs>1234.jpg becomes
	 * <blobs>1234Scanned.jpg; set to the input path when the scanner cannot start.
	 */
	private String mOutputImagePath;

	/**
	 * Set true by onActivityResult or callCamScanner, on another thread than the one polling it in
	 * waitForResult.
	 */
	volatile boolean mResultResponse = false;
	
	private boolean mScannerNotFound = false;

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action 		The action to execute.
     * @param args 			JSONArry of arguments for the plugin.
     * @param callbackId 	The callback id used when calling back into JavaScript.
     * @return 				A PluginResult object with a status and message.
     */
    public synchronized PluginResult execute(String action, JSONArray args, String callbackId) {
    	
        // synchronized keeps two calls from sharing the path and flag fields; unknown actions
        // leave this INVALID_ACTION.
        PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        Log.d("Plugin", action);
        
        try {
        	
	        if (action.equals("DocumentCorrection")) {
	        	
	        	result = new PluginResult(PluginResult.Status.OK);
	        	mOutputImagePath = "";
	    		
	        	// Null when no app or app name is set, in which case the call returns OK with no
	        	// path.
	        	String tmpPath = getBlobsDir();
	        	
	        	if (tmpPath != null) {
	        		
	        		Files.createDirectory(tmpPath, false, true);
	        		mInputImagePath = tmpPath + String.valueOf(System.currentTimeMillis()) + ".jpg";
	        		mOutputImagePath = mInputImagePath.replace(".jpg", "Scanned.jpg");
	        		
	        		captureImage(mInputImagePath);
	        		waitForResult();
	        		
	        		if (mOutputImagePath.length() > 0) {
	        			
	        			// Replaces the captured photo with the scanned one; if the move fails the
	        			// result stays OK without a path.
	        			if (Files.move(mOutputImagePath, mInputImagePath)) {
	        				result = new PluginResult(PluginResult.Status.OK, mInputImagePath);
	        			}
	        			
	        			// The alert is shown whatever the move returned, with an empty address
	        			// when no addon has that name.
	        			if (mScannerNotFound) {
	        				
	        				Addon addon = AddonsManager.getAddonByName(APP_NAME);
	        				String url = "";
	        				
	        				if (addon != null)
	        					url = addon.getUrl();
	        				
	        				showAlertDialog(LanguageManager.getText("RequiredApp"), String.format(LanguageManager.getText("RequiredAppNotFound"), APP_NAME) + ". " + LanguageManager.getText("Download") + ": " + url);
	        			}
	        		}
	        	}
	        }
        }
        catch (Exception e) {
        	result = new PluginResult(PluginResult.Status.ERROR);
        	AMPLogger.warn(e.getLocalizedMessage());
        	e.printStackTrace();
        }
        
        return result;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	
    	// Request CAPTURE_IMAGE is the camera. On OK the wait goes on while the scanner runs. Any
    	// other result, including the scanner's request CALL_CAMSCANNER, ends the wait.
    	if(requestCode == RequestCodes.CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
    		
    		mResultResponse = false;
    		callCamScanner(mInputImagePath, mOutputImagePath);
    	}
    	else {
    		mResultResponse = true;
    	}
    	
    	super.onActivityResult(requestCode, resultCode, intent);
    }
         
    private void captureImage(String imageFilePath) {
    	
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file; its result comes back to onActivityResult
        // as CAPTURE_IMAGE.
        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageFilePath)));

        this.ctx.startActivityForResult(this, cameraIntent, RequestCodes.CAPTURE_IMAGE);
    }
    
    private void callCamScanner(String inputPath, String outputPath) {
    	
    	if (inputPath != null && inputPath.length() >= 0) {
    		
	    	try {
	    		Uri u = Uri.fromFile(new File(inputPath));
		    	Intent intent = new Intent(SCAN_ACTION);
		    	intent.putExtra(Intent.EXTRA_STREAM, u);
		    	intent.putExtra("scanned_path", mOutputImagePath);
		    	
		    	mScannerNotFound = false;

		    	this.ctx.startActivityForResult(this, intent, RequestCodes.CALL_CAMSCANNER);		    	
	    	}
	    	catch (Exception e) {
	    		// Starting the activity failed, so no result will arrive; setting mResultResponse
	    		// ends the wait and the unscanned photo becomes the output.
	    		mScannerNotFound = true;
	    		mOutputImagePath = inputPath;
	    		mResultResponse = true;
	    	}
    	}
    }
    
    /**
     * A string containing content is resolved to the file path in the first row of the media DATA
     * column; any other string is returned unchanged.
     */
    private String getPathFromURIString(String path) {
    	
    	String filePath = "";
    	
    	if (path.contains("content")) {
    		
	    	Uri uri = Uri.parse(path);
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = this.ctx.managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			
			filePath = cursor.getString(column_index);
    	}
    	else {
    		filePath = path;
    	}

		return filePath;
    }
    
    private void waitForResult() {
    	
    	// Reset before and after the loop so a flag left from an earlier call neither skips nor
    	// cuts short the next wait.
    	mResultResponse = false;
    	while (!mResultResponse) {
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	};
    	mResultResponse = false;
    }
    
    /**
     * Joins client directory, app name and blobs/, for example <client>MyApp/blobs/.
     */
    private String getBlobsDir() {
    	
    	if (Global._App != null && Global._App.getName() != null) {
    		return String.format("%s%s/%s", Global.getClientDir(), Global._App.getName(), "blobs/");
    	}
    	
    	return null;
    }
}
