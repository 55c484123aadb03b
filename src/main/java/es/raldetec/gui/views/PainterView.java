package es.raldetec.gui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * View that draws the finger's strokes, in the current color and width, on a white page kept in a
 * bitmap the size of the view.
 */
public class PainterView extends View {

	Bitmap mBitmap;
	Canvas mCanvas;
	Path mPath = new Path();
	Paint mPaint = new Paint();

	public PainterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(3);
		mPaint.setStyle(Paint.Style.STROKE);
		// Round joins and caps keep quick strokes from showing corners at the sampled points.
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A new white page of the new size; the old page, if any, is drawn onto it.
		Bitmap old = mBitmap;
		// A page takes 4 bytes per pixel, so 480x800 takes 1536000 bytes.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		// The old page is drawn at the top left, unscaled. A smaller new size crops it, and a
		// larger one leaves white around it.
		if (old != null)
			mCanvas.drawBitmap(old, 0, 0, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		// The stroke in progress is drawn over the page. It joins the page only on ACTION_UP.
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// The finished stroke goes onto the page.
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			// The path is reset so the next stroke starts a new path and this one is not drawn
			// twice.
			mPath.reset();
			break;
		}
		invalidate();
		// Returning true claims the gesture, so the MOVE and UP events come to this view.
		return true;
	}

	public void clear() {
		mPath.reset();
		mCanvas.drawColor(Color.WHITE);
		invalidate();
	}

	public void save(String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Quality 100 is the least lossy JPEG setting. Alpha is not kept.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	public Bitmap getImage() {
		return mBitmap;
	}

	/**
	 * Replaces the page with a copy of the image. Called before the view has its size (on restore),
	 * the copy is drawn onto the white page in onSizeChanged.
	 */
	public void setImage(Bitmap bmp) {
		// The copy is mutable because the Canvas draws into it. The caller's bitmap is left
		// unchanged.
		mBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		invalidate();
	}

	public int getColor() {
		return mPaint.getColor();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	public float getStrokeWidth() {
		return mPaint.getStrokeWidth();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaint.setStrokeWidth(strokeWidth);
	}
}
