/*
 * Tests that the page's barcode scan call and document photo call are answered through the
 * PhoneGap callback, with the test acting as the other apps the host launches for a result. Each
 * test starts the host activity and sends the plugin call on a worker thread with AppHost.send.
 * startedBy then waits until that worker blocks, and picks up the activity it started. The test
 * plays that activity, hands its result back with receiveResult, and reads the page's callback
 * with AppHost.answer. Only the document tests start a SoapServer, kept in mServer and stopped
 * after each test.
 */
package es.raldetec.amplus.core.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nd.mobile.AppHost;
import com.nd.mobile.HostMediaStore;

import es.raldetec.amplus.barcodescanner.R;
import es.raldetec.amplus.barcodescanner.activities.CameraCaptureActivity;
import es.raldetec.amplus.core.activities.AmplusActivity;
import es.raldetec.amplus.core.globals.Path;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SoapServer;

/**
 * Barcode scan (PGScannerPlugin ScanCode with CameraCaptureActivity) and document photo
 * (PGDocumentScanPlugin DocumentCorrection), called from the page. The camera app and CamScanner
 * are other apps, so the test plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPluginsTest {

	/**
	 * Intent action of the document scanner app; installApp registers it, and the second intent
	 * the document plugin starts must carry it.
	 */
	private static final String CAMSCANNER = "com.intsig.camscanner.SCAN";

	/**
	 * Stays null in the barcode tests, which start no server.
	 */
	private SoapServer mServer;

	@After
	public void stopServer() {
		// The null check lets the barcode tests, which never set a server, pass through teardown.
		if (mServer != null)
			mServer.stop();
	}

	/**
	 * A preview frame holding a QR code makes the scanner finish with the code's text, which the
	 * page gets with status 1.
	 */
	@Test
	public void scanCodeAnswersTheTextOfTheBarcodeTheCameraSees() throws Exception {
		AmplusActivity activity = AppHost.start();
		Thread w = AppHost.send(activity, "PGScannerPlugin", "ScanCode", "[]");
		IntentForResult started = startedBy(w, activity);
		// The scan plugin is expected to start the scanner with request code 2.
		assertEquals(2, started.requestCode);
		CameraCaptureActivity scanner = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
		// The fake surface holder stands in for the preview being ready; the camera field is read
		// right after this call.
		scanner.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
		// mCamera is private, so reflection is the only way to reach the camera whose shadow can
		// push a preview frame.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		// The frame is delivered as if the camera's preview had produced it, so the scanner's own
		// callback decodes it and sets its result.
		shadowOf(camera).invokePreviewCallback(frameWithQrCode("PED-2024-0042"));

		// Passes the scanner's result code and intent back to the host as the original intent's
		// answer.
		shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// The callback format is id "cb", status 1, then the decoded text as a JSON string.
		assertEquals("javascript:PhoneGap.callback(\"cb\",1,\"PED-2024-0042\")", AppHost.answer(activity, w));
	}

	@Test
	public void backOnTheScannerAnswersNoResult() throws Exception {
		AmplusActivity activity = AppHost.start();
		Thread w = AppHost.send(activity, "PGScannerPlugin", "ScanCode", "[]");
		IntentForResult started = startedBy(w, activity);
		CameraCaptureActivity scanner = Robolectric.buildActivity(CameraCaptureActivity.class, started.intent).setup().get();
		// Backing out without any frame leaves the scanner with no code to report.
		scanner.onBackPressed();

		assertTrue(scanner.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// A scanner that finishes with no code is answered with status 0 and the text NO_RESULT.
		assertEquals("javascript:PhoneGap.callback(\"cb\",0,\"NO_RESULT\")", AppHost.answer(activity, w));
	}

	/**
	 * The photo is taken first, then sent to the document scanner app, whose output replaces the
	 * photo's contents.
	 */
	@Test
	public void documentCorrectionAnswersThePhotoCamScannerStraightened() throws Exception {
		AmplusActivity activity = AppHost.start();
		// The document tests start the server and open the application before the plugin call.
		mServer = AppHost.startServer();
		AppHost.openApplication(activity);
		// Registers HostMediaStore under the "media" authority, so content Uris given for the
		// photo resolve to it.
		HostMediaStore media = Robolectric.buildContentProvider(HostMediaStore.class).create("media").get();
		// Both the camera and the scanner app must resolve, or checkActivities makes starting them
		// fail.
		installApp(MediaStore.ACTION_IMAGE_CAPTURE);
		installApp(CAMSCANNER);
		Thread w = AppHost.send(activity, "PGDocumentScanPlugin", "DocumentCorrection", "[]");
		File photo = takePhoto(w, activity, media);

		// The second activity the worker waits for is the document scanner, started after the
		// camera answered.
		IntentForResult scan = startedBy(w, activity);
		assertEquals(CAMSCANNER, scan.intent.getAction());
		// The scanner gets the photo as a file Uri in EXTRA_STREAM.
		assertEquals(Uri.fromFile(photo), scan.intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// Writes the result where the intent's scanned_path extra says, as the scanner app would;
		// the last assertion checks that the photo file then holds these bytes.
		Files.write(new File(scan.intent.getStringExtra("scanned_path")).toPath(), "straightened".getBytes());
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, null);

		// JSONObject.quote escapes the path the same way the callback's JSON string does.
		assertEquals("javascript:PhoneGap.callback(\"cb\",1," + JSONObject.quote(photo.getPath()) + ")", AppHost.answer(activity, w));
		assertEquals("straightened", new String(Files.readAllBytes(photo.toPath())));
	}

	/**
	 * With only the camera installed, the call still answers the photo and shows a dialog ending
	 * with the scanner's store link.
	 */
	@Test
	public void documentCorrectionWithoutCamScannerAnswersThePhotoAndShowsWhereToGetIt() throws Exception {
		AmplusActivity activity = AppHost.start();
		mServer = AppHost.startServer();
		AppHost.openApplication(activity);
		HostMediaStore media = Robolectric.buildContentProvider(HostMediaStore.class).create("media").get();
		installApp(MediaStore.ACTION_IMAGE_CAPTURE);
		Thread w = AppHost.send(activity, "PGDocumentScanPlugin", "DocumentCorrection", "[]");
		File photo = takePhoto(w, activity, media);

		assertEquals("javascript:PhoneGap.callback(\"cb\",1," + JSONObject.quote(photo.getPath()) + ")", AppHost.answer(activity, w));
		// The message is read from the latest alert dialog, the one the plugin shows when the
		// scanner app cannot be started.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.endsWith(": https://play.google.com/store/apps/details?id=com.intsig.camscanner"));
	}

	/** An NV21 640x480 frame, white, with a QR code of the text in black. */
	private static byte[] frameWithQrCode(String text) throws Exception {
		// A 240x240 module matrix, drawn one pixel per module.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		// NV21 holds a full Y plane of 640*480 = 307200 bytes and half as much chroma, 460800
		// bytes in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// All 255 makes the Y plane, the first 307200 bytes, white.
		Arrays.fill(frame, (byte) 255);
		// The code is centred: (640 - 240) / 2 = 200 and (480 - 240) / 2 = 120, so module (0, 0)
		// lands at byte 120 * 640 + 200 = 77000.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(y + 120) * 640 + x + 200] = 0;
		// Only Y bytes are set to black; the chroma bytes stay at 255.
		return frame;
	}

	/**
	 * Waits until the plugin's worker thread sleeps waiting for the activity it started, and
	 * returns that activity, passing over those the app's start opened without a result.
	 */
	private static IntentForResult startedBy(Thread worker, Activity activity) throws InterruptedException {
		// The worker waits with a timeout for the activity's result, so TIMED_WAITING marks that
		// it has started that activity. The state is polled every 20 ms.
		while (worker.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(20);
		IntentForResult started;
		while ((started = shadowOf(activity).getNextStartedActivityForResult()).requestCode < 0);
		return started;
	}

	/** Makes the action resolve to another app's activity, and unresolved actions fail as on a device. */
	private static void installApp(String action) {
		// Package and class name are both set to the action, only so the entry names some
		// activity.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = action;
		info.activityInfo.name = action;
		// From here on, an intent with this action resolves through the package manager.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
		// With activity checking on, starting an intent that no registered app resolves throws, so
		// a missing scanner app behaves as on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/**
	 * Plays the camera app: writes the photo where the intent's output Uri says and answers OK.
	 * Android hands that Uri to the camera as a MediaStore one (the app targets SDK 10 and gives
	 * a file Uri), so HostMediaStore plays the media store.
	 */
	private static File takePhoto(Thread w, Activity activity, HostMediaStore media) throws Exception {
		// The first activity the worker starts must be the camera.
		IntentForResult camera = startedBy(w, activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// getBlobsDir ends in a slash, so one is added to the parent path before comparing; the
		// photo must go in the blobs directory.
		assertEquals(Path.getBlobsDir(), media.file.getParent() + "/");
		// Writing through the content resolver routes the output Uri to HostMediaStore, which
		// backs it with media.file.
		try (OutputStream out = activity.getContentResolver().openOutputStream(
				(Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write("photo".getBytes());
		}
		// Answers RESULT_OK with no data intent, since the photo is already at the output Uri.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The photo file is returned so callers can compare it with the callback's path and
		// contents.
		return media.file;
	}
}
