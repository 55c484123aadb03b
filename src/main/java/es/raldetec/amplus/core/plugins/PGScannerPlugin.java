/*
 * Serves the "ScanCode" action: opens CameraCaptureActivity and blocks by polling until
 * onActivityResult sets the shared flag, then returns the code read from the "Lectura" extra, or
 * NO_RESULT when nothing was read. execute is synchronized, so scans run one at a time.
 */
package es.raldetec.amplus.core.plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.phonegap.api.PluginResult;

import es.raldetec.amplus.barcodescanner.activities.CameraCaptureActivity;
import es.raldetec.amplus.utils.AMPLogger;

import org.json.JSONArray;

public class PGScannerPlugin extends BasePlugin{
	
	/**
	 * Volatile so the waiting thread sees the value set in onActivityResult.
	 */
	volatile boolean mResultResponse = false;
	String mCode = "";
	
	@Override
	public synchronized PluginResult execute(String action, JSONArray args, String callback) {
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		
		Log.d("Plugin",action);
		
		try {
			if (action.equals("ScanCode")){
				// Cleared first so a cancelled scan cannot return the previous scan's code.
				mCode = "";
				String code = scanCode();
				if (mCode.length() > 0){
					Log.d("PGScannerPlugin", "Código:" + code);
					result = new PluginResult(PluginResult.Status.OK, code);
				}else{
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
		// Only RESULT_OK for request code RESULT_FIRST_USER + 1 (1 + 1 = 2, as sent in
		// openCameraForScan) stores a code; every other result still ends the wait.
		if (resultCode == Activity.RESULT_OK)
	    	if (requestCode == Activity.RESULT_FIRST_USER + 1)		
	    		mCode = data.getStringExtra("Lectura");
		mResultResponse = true;
	    super.onActivityResult(requestCode, resultCode, data);
	}

	//devuelve el código escaneado o vacío si no se ha escaneado nada
    private String scanCode()
    {
		openCameraForScan();
		waitForResult();
    	return mCode;
    }
	
    private void openCameraForScan()
    {    	
    	Intent Itt = new Intent(ctx, CameraCaptureActivity.class);
    	Bundle b = new Bundle();
    	b.putString("DeliveryCode", "");
    	Itt.putExtras(b);
		ctx.startActivityForResult(this, Itt, Activity.RESULT_FIRST_USER+1);
    }
    
    /**
     * Does not clear the flag before waiting and relies on the reset after the previous wait;
     * interrupts are only printed.
     */
    private void waitForResult(){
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
