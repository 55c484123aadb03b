/*
 * Hosts a drawing view that saves its picture to a path given by the launching intent, optionally
 * in signature mode with the settings button hidden. Save writes the view to that path, puts the
 * path back in the launching intent, returns it as an OK result and finishes. Color and stroke
 * width go to PainterSettingsDialog and come back through request code 1. When the activity is
 * recreated, the color, the width and a cached copy of the image pass through the saved-state
 * bundle.
 */
package es.raldetec.gui.painter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import es.raldetec.gui.R;
import es.raldetec.gui.views.PainterView;

import java.io.File;
import java.io.IOException;

public class PainterActivity extends Activity{
	
	PainterView mPainter;
	Button mButtonSettings;
	Button mButtonClear;
	Button mButtonSave;
	String mImagePath;
	
	/**
	 * Read from the launching intent; true hides the settings button, so color and width cannot be
	 * changed.
	 */
	boolean mIsSignature = false;
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.painter);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Extras must be read before the controls are set up, because initializeControls uses
        // mIsSignature to decide whether the settings button is shown.
        getExtras();
        initializeControls();        
    }
    
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only the settings request (code 1) with an OK result is applied. The dialog sets a
		// result only on back press; any other exit returns the default canceled code and leaves
		// the current color and width.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			int color = data.getExtras().getInt(IntentKeys.COLOR_KEY);
			int strokeWidth = data.getExtras().getInt(IntentKeys.STROKEWIDTH_KEY);
			mPainter.setColor(color);
			mPainter.setStrokeWidth(strokeWidth);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(IntentKeys.COLOR_KEY, mPainter.getColor());
		outState.putFloat(IntentKeys.STROKEWIDTH_KEY, mPainter.getStrokeWidth());
		
		// The image goes to a file and only its path to the state, which a whole-screen bitmap
		// could make too large to save. JPEG at quality 100 still loses some detail and drops any
		// transparency, so a restored drawing is not pixel-identical.
		String imageFile = new File(getCacheDir(), "painter.jpg").getPath();
		try {
			mPainter.save(imageFile);
			outState.putString(IntentKeys.IMAGE_KEY, imageFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so mPainter already exists here.
		int color = savedInstanceState.getInt(IntentKeys.COLOR_KEY);
		float strokeWidth = savedInstanceState.getFloat(IntentKeys.STROKEWIDTH_KEY);
		
		mPainter.setColor(color);
		mPainter.setStrokeWidth(strokeWidth);
		
		// The path is missing when the image could not be written; decodeFile then gives null.
		Bitmap bmp = BitmapFactory.decodeFile(savedInstanceState.getString(IntentKeys.IMAGE_KEY));
		
		if (bmp != null)
			mPainter.setImage(bmp);
	}

	private void getExtras() {
		mImagePath = getIntent().getStringExtra(IntentKeys.IMAGE_PATH);
		mIsSignature = getIntent().getBooleanExtra(IntentKeys.SIGNATURE, false);
	}
	
	private void initializeControls() {
		mPainter = (PainterView) findViewById(R.id.painterView);
		mButtonClear = (Button) findViewById(R.id.buttonClear);
		mButtonSave = (Button) findViewById(R.id.buttonSave);
		mButtonSettings = (Button) findViewById(R.id.buttonSettings);
		
		mButtonClear.setOnClickListener(mButtonClick);
		mButtonSave.setOnClickListener(mButtonClick);
		if (mIsSignature)
			mButtonSettings.setVisibility(View.GONE);
		else
			mButtonSettings.setOnClickListener(mButtonClick);
	}
	
	private View.OnClickListener mButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buttonSettings)
				openSettings();
			else if (v.getId() == R.id.buttonSave) {
				// On success the path is put back in the launching intent and returned as the
				// result. On failure the activity stays open and shows the exception message.
				try {
					mPainter.save(mImagePath);
					getIntent().putExtra(IntentKeys.IMAGE_PATH, mImagePath);
					setResult(RESULT_OK, getIntent());
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.buttonClear) {
				mPainter.clear();
			}
		}
		
	};
	
	private void openSettings() {		
		Intent itt = new Intent(this, PainterSettingsDialog.class);
		itt.putExtra(IntentKeys.COLOR_KEY, mPainter.getColor());
		// Sent as an int because the dialog reads an int; the cast truncates, so a width of 2.7
		// arrives as 2.
		itt.putExtra(IntentKeys.STROKEWIDTH_KEY, (int)mPainter.getStrokeWidth());
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(itt, 1);
	}
}
