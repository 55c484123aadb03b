/*
 * Lets the user pick a drawing color with three RGB seek bars and a stroke width with a fourth,
 * showing each value in a label and the color as a swatch background. The starting color and width
 * come from the launching intent. The bar listeners keep mColor and mStrokeWidth in step with the
 * bars. The choice is returned only on back press, as an OK result carrying both values in the
 * launching intent.
 */
package es.raldetec.gui.painter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import es.raldetec.gui.R;

public class PainterSettingsDialog extends Activity {

	SeekBar mRedBar;
	SeekBar mGreenBar;
	SeekBar mBlueBar;
	SeekBar mStrokeWidthBar;
	LinearLayout mLayoutColor;
	TextView mTextRed;
	TextView mTextGreen;
	TextView mTextBlue;
	TextView mTextStrokeWidth;
	
	/**
	 * The current selection, returned on back press; these defaults match the ones getExtras uses
	 * when the intent lacks the extras.
	 */
	int mColor = Color.BLACK;
	int mStrokeWidth = 1;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.painter_settings);
		initializeControls();
		// Controls must exist and have their listeners before getExtras sets bar progress, since
		// setting progress can fire those listeners.
		getExtras();		
	 }

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity. Leaving any other
		// way sets no result, so the caller gets the default canceled code.
		getIntent().putExtra(IntentKeys.COLOR_KEY, mColor);
		getIntent().putExtra(IntentKeys.STROKEWIDTH_KEY, mStrokeWidth);
		setResult(RESULT_OK, getIntent());
		
		super.onBackPressed();
	}
	
	private void initializeControls() {
		mRedBar = (SeekBar) findViewById(R.id.redBar);
		mGreenBar = (SeekBar) findViewById(R.id.greenBar);
		mBlueBar = (SeekBar) findViewById(R.id.blueBar);
		mStrokeWidthBar = (SeekBar) findViewById(R.id.strokeWidthBar);
		mLayoutColor = (LinearLayout) findViewById(R.id.layoutColor);
		mTextRed = (TextView) findViewById(R.id.textRed);
		mTextGreen = (TextView) findViewById(R.id.textGreen);
		mTextBlue = (TextView) findViewById(R.id.textBlue);
		mTextStrokeWidth = (TextView) findViewById(R.id.textStrokeWidth);
		
		mRedBar.setOnSeekBarChangeListener(mOnColorChange);
		mGreenBar.setOnSeekBarChangeListener(mOnColorChange);
		mBlueBar.setOnSeekBarChangeListener(mOnColorChange);
		mStrokeWidthBar.setOnSeekBarChangeListener(mOnStrokeWidthChange);
	}
	
	private void getExtras() {
		int color = getIntent().getIntExtra(IntentKeys.COLOR_KEY, Color.BLACK);
		int strokeWidth = getIntent().getIntExtra(IntentKeys.STROKEWIDTH_KEY, 1);
		
		setColorProgress(color);
		setStrokeWidthProgress(strokeWidth);
	}
	
	/**
	 * Uses the string resource as a format pattern and fills it with the value as text.
	 */
	private void changeTextValue(TextView textView, int stringID, int value) {
		String textIntro = getResources().getString(stringID);
		String textValue = String.format(textIntro, String.valueOf(value));
		textView.setText(textValue);
	}
	
	OnSeekBarChangeListener mOnColorChange = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
			if (seekBar.getId() == R.id.redBar)
				changeTextValue(mTextRed, R.string.TextRed, progress);
			else if (seekBar.getId() == R.id.greenBar)
				changeTextValue(mTextGreen, R.string.TextGreen, progress);
			else if (seekBar.getId() == R.id.blueBar)
				changeTextValue(mTextBlue, R.string.TextBlue, progress);
			
			// The color is rebuilt from all three bars, not just the one that moved, so each
			// change yields a full opaque color.
			changeColor(Color.rgb(mRedBar.getProgress(), 
					mGreenBar.getProgress(), mBlueBar.getProgress()));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	OnSeekBarChangeListener mOnStrokeWidthChange = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// A width of 0 is raised to 1, both in the local variable and on the bar; the
			// setProgress call re-enters this listener with 1.
			if (progress == 0) {
				progress = 1;
				mStrokeWidthBar.setProgress(1);
			}
			
			mStrokeWidth = progress;
			changeTextValue(mTextStrokeWidth, R.string.TextStrokeWidth, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};	
	
	private void changeColor(int color) {
		mColor = color;
		mLayoutColor.setBackgroundColor(mColor);
	}
	
	private void setColorProgress(int color) {
		// Alpha is dropped: 0x80FF0000 gives red 255, green 0 and blue 0, and so becomes an opaque
		// 0xFFFF0000.
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		mRedBar.setProgress(red);
		mGreenBar.setProgress(green);
		mBlueBar.setProgress(blue);
		// Set explicitly, because each setProgress above may fire the listener with a mix of new
		// and old channel values, or not fire at all when the value is unchanged.
		changeColor(Color.rgb(red, green, blue));
		
		changeTextValue(mTextRed, R.string.TextRed, red);
		changeTextValue(mTextGreen, R.string.TextGreen, green);
		changeTextValue(mTextBlue, R.string.TextBlue, blue);
	}
	
	private void setStrokeWidthProgress(int strokeWidth) {
		mStrokeWidthBar.setProgress(strokeWidth);
		changeTextValue(mTextStrokeWidth, R.string.TextStrokeWidth, strokeWidth);
	}
}
