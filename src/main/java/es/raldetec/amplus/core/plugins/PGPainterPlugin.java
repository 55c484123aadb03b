/*
 * Serves the "GetSignature" action: opens PainterActivity for a drawing or a signature and blocks
 * the calling thread until onActivityResult reports back, then returns the saved image path.
 * execute and onActivityResult share mImagePath and the volatile mResultResponse flag. execute is
 * synchronized, so only one request waits at a time.
 */
package es.raldetec.amplus.core.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.phonegap.api.PluginResult;

import es.raldetec.amplus.core.activities.RequestCodes;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;
import es.raldetec.gui.painter.PainterActivity;

import org.json.JSONArray;

public class PGPainterPlugin extends BasePlugin {

	/**
	 * Volatile so the polling loop sees the value set by onActivityResult.
	 */
	volatile boolean mResultResponse = false;
	/**
	 * Carries the target path into the painter and, once the painter finishes, the saved path or
	 * null.
	 */
	String mImagePath;
	
	final String TYPE_DRAW = "draw";
	final String TYPE_SIGNATURE = "signature";
	
	public PGPainterPlugin(){
		
	}
	
	@Override
	public synchronized PluginResult execute(String action, JSONArray args, String callback) {
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);

		Log.d("Plugin",action);
		
		try {
			if (action.equals("GetSignature")){
				if (args.length() == 1){
					// "signature" sets the Signature extra to true; any other value, "draw"
					// included, gives false.
					String type = args.getString(0);
					
					// obtiene el path para la imagen resultado
					if (Files.createDirectory(Path.getTemporaryDir(), false, true))
						mImagePath = Path.getTemporaryDir() + String.valueOf(System.currentTimeMillis()) + ".jpg";
					
					callPainter(type, mImagePath);
					waitForResult();
					
					// mImagePath holds the path the painter saved to, or null when it was cancelled.
					if (mImagePath != null && mImagePath.length() > 0)
						result = new PluginResult(PluginResult.Status.OK, mImagePath);
					else
						result = new PluginResult(PluginResult.Status.NO_RESULT);
				}
			}	
		} catch (Exception e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The code must match CALL_PAINTER used in callPainter; any result, even another
		// request's, ends the wait.
		if (requestCode == RequestCodes.CALL_PAINTER)
			if (resultCode == Activity.RESULT_OK)
				mImagePath = data.getExtras().getString("ImagePath");
			else
				mImagePath = null;
		
	    mResultResponse = true;
	    super.onActivityResult(requestCode, resultCode, data);
	}

	//Lanza la actividad para la obtencion de la firma
	private void callPainter(String type, String imagePath)
    {    	
    	Intent itt = new Intent(ctx, PainterActivity.class);
    	itt.putExtra("ImagePath", imagePath);
    	itt.putExtra("Signature", type.equals(TYPE_SIGNATURE));
		ctx.startActivityForResult(this, itt, RequestCodes.CALL_PAINTER);
    }
	
	/**
	 * Polls once a second; an interrupt is only printed and the loop keeps waiting. The flag is
	 * cleared again afterwards, so the next request starts with false.
	 */
	private void waitForResult(){
		mResultResponse = false;
    	while(!mResultResponse){
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	mResultResponse = false;
	}
}
