package es.raldetec.amplus.barcodescanner.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import es.raldetec.amplus.barcodescanner.R;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames; the first code read is returned in the
 * "Lectura" extra with RESULT_OK. Back leaves it with RESULT_CANCELED.
 */
public class CameraCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	Camera mCamera;
	/**
	 * Set and cleared by the surface callbacks. onResume opens the camera only while this is true,
	 * because setPreviewDisplay needs an existing surface.
	 */
	boolean mHasSurface = false;
	MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The surface outlives a pause that does not hide the window, so surfaceCreated is not
		// called again then.
		if (mHasSurface)
			openCamera(((SurfaceView) findViewById(R.id.preview_view)).getHolder());
	}

	@Override
	protected void onPause()
	{
		if (mCamera != null)
		{
			// The callback is cleared before release so that no further frame reaches
			// onPreviewFrame, which reads the camera's parameters.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		mHasSurface = true;
		openCamera(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mHasSurface = false;
	}

	private void openCamera(SurfaceHolder holder)
	{
		// Both onResume and surfaceCreated can call this. The null check keeps a second call from
		// opening the camera again.
		if (mCamera != null)
			return;
		try
		{
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	//frames come in the default preview format, NV21, whose first width*height bytes are the luminance
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame, from (0, 0) at full width and height. False means the image
		// is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try
		{
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent itt = new Intent();
			itt.putExtra("Lectura", result.getText());
			setResult(RESULT_OK, itt);
			finish();
		}
		catch (ReaderException e)
		{
			//no code in this frame, wait for the next one
		}
		finally
		{
			// This runs after every frame, read or not, so each frame starts from a fresh reader
			// state.
			mReader.reset();
		}
	}
}
