/*
 * Tests the painter screen the page opens for a drawing or a signature. Each test asks for a
 * painter through PGPainterPlugin with openPainter, plays strokes and buttons on the activity, and
 * with save passes its result back to the host. The saved JPEG is then checked pixel by pixel with
 * assertNear. The settings dialog is tested alone for how it shows and returns the pen.
 */
package es.raldetec.gui.painter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.mobile.AppHost;

import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.activities.RequestCodes;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.gui.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Native graphics mode makes drawing, JPEG encoding and decoding produce real pixels for the
 * checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterTest {

	/**
	 * mApp, mWorker and mPainterIntent are set by openPainter and read by save and the assertions.
	 */
	private AmplusActivity mApp;
	private Thread mWorker;
	private Intent mPainterIntent;

	@Test
	public void drawingInChosenPenIsSavedAsJpegAndAnswered() throws Exception {
		PainterActivity painter = openPainter("draw");
		// The settings button starts the settings dialog for a result on the painter.
		painter.findViewById(R.id.buttonSettings).performClick();
		IntentForResult settings = shadowOf(painter).getNextStartedActivityForResult();
		PainterSettingsDialog dialog = Robolectric.buildActivity(PainterSettingsDialog.class,
				settings.intent).setup().get();
		// The painter's default pen is black.
		assertEquals(Color.BLACK, swatch(dialog));
		((SeekBar) dialog.findViewById(R.id.redBar)).setProgress(255);
		((SeekBar) dialog.findViewById(R.id.strokeWidthBar)).setProgress(12);
		// Going back from the dialog returns the chosen pen: red at 255 and width 12.
		dialog.onBackPressed();
		shadowOf(painter).receiveResult(settings.intent, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());

		// A horizontal stroke along y = 50 from x = 20 to x = 120.
		stroke(painter.findViewById(R.id.painterView), 20, 50, 120, 50);
		String path = mPainterIntent.getStringExtra(IntentKeys.IMAGE_PATH);
		// The callback carries the image path the painter intent was given, as a JSON string.
		assertEquals("javascript:PhoneGap.callback(\"cb\",1," + JSONObject.quote(path) + ")", save(painter));

		assertTrue(path, path.startsWith(Path.getTemporaryDir()) && path.endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(Paths.get(path));
		// Joins the first two bytes big-endian; a JPEG starts with the 0xFFD8 marker.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// With width 12 the line spans about 6 px each side of y = 50. So (70, 54) is red, and
		// (70, 60), 10 px away, stays white.
		assertNear(Color.RED, image.getPixel(70, 50));
		assertNear(Color.RED, image.getPixel(70, 54));
		assertNear(Color.WHITE, image.getPixel(70, 60));
	}

	@Test
	public void signatureHidesSettingsAndClearEmptiesThePage() throws Exception {
		PainterActivity painter = openPainter("signature");
		// A signature painter has no settings button.
		assertEquals(View.GONE, painter.findViewById(R.id.buttonSettings).getVisibility());

		stroke(painter.findViewById(R.id.painterView), 20, 50, 120, 50);
		// Clearing after the stroke must leave the saved page white where the stroke was.
		painter.findViewById(R.id.buttonClear).performClick();
		save(painter);

		byte[] jpeg = Files.readAllBytes(Paths.get(mPainterIntent.getStringExtra(IntentKeys.IMAGE_PATH)));
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertNear(Color.WHITE, image.getPixel(70, 50));
	}

	@Test
	public void aCancelledPainterAnswersNoResult() throws Exception {
		PainterActivity painter = openPainter("signature");
		painter.onBackPressed();

		// A cancelled painter has no result intent, so null is passed.
		shadowOf(mApp).receiveResult(mPainterIntent, shadowOf(painter).getResultCode(), null);
		// Status 0 and NO_RESULT answer a painter closed without saving.
		assertEquals("javascript:PhoneGap.callback(\"cb\",0,\"NO_RESULT\")", AppHost.answer(mApp, mWorker));
	}

	@Test
	public void settingsShowGivenPenAndKeepWidthAtLeastOne() {
		// The dialog is opened directly with a pen of rgb(10, 20, 30) and width 7.
		Intent intent = new Intent().putExtra(IntentKeys.COLOR_KEY, Color.rgb(10, 20, 30))
				.putExtra(IntentKeys.STROKEWIDTH_KEY, 7);
		PainterSettingsDialog dialog = Robolectric.buildActivity(PainterSettingsDialog.class, intent)
				.setup().get();
		// Each label shows its channel value from the given colour.
		assertEquals("Rojo: 10", text(dialog, R.id.textRed));
		assertEquals("Verde: 20", text(dialog, R.id.textGreen));
		assertEquals("Azul: 30", text(dialog, R.id.textBlue));
		assertEquals("Grosor: 7", text(dialog, R.id.textStrokeWidth));
		assertEquals(Color.rgb(10, 20, 30), swatch(dialog));

		((SeekBar) dialog.findViewById(R.id.strokeWidthBar)).setProgress(0);
		// Progress 0 is shown as width 1, the smallest width.
		assertEquals("Grosor: 1", text(dialog, R.id.textStrokeWidth));
		dialog.onBackPressed();
		// Going back answers RESULT_OK with the pen, width 1 and the given colour.
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(1, shadowOf(dialog).getResultIntent().getIntExtra(IntentKeys.STROKEWIDTH_KEY, 0));
		assertEquals(Color.rgb(10, 20, 30),
				shadowOf(dialog).getResultIntent().getIntExtra(IntentKeys.COLOR_KEY, 0));
	}

	/** Asks for a painter from the page and opens the activity the plugin starts for request 4. */
	private PainterActivity openPainter(String type) throws Exception {
		mApp = AppHost.start();
		// Drains the activities the host started on its own start, so the next one found is the
		// painter.
		while (shadowOf(mApp).getNextStartedActivityForResult() != null) {
			// the app's own start
		}
		mWorker = AppHost.send(mApp, "PGPainterPlugin", "GetSignature", "[\"" + type + "\"]");
		IntentForResult started;
		// Idling the main looper runs what has been posted to it, and join(20) gives the worker
		// time between checks until the painter is started.
		while ((started = shadowOf(mApp).getNextStartedActivityForResult()) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			mWorker.join(20);
		}
		assertEquals(RequestCodes.CALL_PAINTER, started.requestCode);
		assertEquals(PainterActivity.class.getName(), started.intent.getComponent().getClassName());
		// Kept so save and the cancel test can hand the result back against the same intent.
		mPainterIntent = started.intent;
		return Robolectric.buildActivity(PainterActivity.class, mPainterIntent).setup().get();
	}

	/** Presses Save and hands the painter's result to the app; returns the page's callback. */
	private String save(PainterActivity painter) throws Exception {
		// Save must finish the painter.
		painter.findViewById(R.id.buttonSave).performClick();
		assertTrue(painter.isFinishing());
		ShadowActivity shadow = shadowOf(painter);
		// The painter's result is delivered to the host as the answer to the painter intent.
		shadowOf(mApp).receiveResult(mPainterIntent, shadow.getResultCode(), shadow.getResultIntent());
		// Returns the callback text the worker produced for the page.
		return AppHost.answer(mApp, mWorker);
	}

	/**
	 * Sends down, move to the midpoint, and up, all stamped with the same time. For 20,50 to
	 * 120,50 the move goes to 70,50.
	 */
	private static void stroke(View view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int swatch(Activity activity) {
		return ((ColorDrawable) activity.findViewById(R.id.layoutColor).getBackground()).getColor();
	}

	/** Colours equal within what JPEG loses. */
	private static void assertNear(int expected, int actual) {
		// Each channel may differ by up to 23, so red 255 passes from 232 upward.
		String message = Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual);
		assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}
}
