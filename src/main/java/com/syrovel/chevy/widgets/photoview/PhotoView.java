/*
 * Shows a drawable through an image matrix built from two parts. baseMatrix fits the drawable
 * centred into the padded view and is rebuilt whenever the drawable or size changes; suppMatrix
 * accumulates the user's zoom and pan. The gesture listeners only post changes to suppMatrix and
 * then call apply, which pulls the picture back so that it stays centred or keeps covering the
 * view, and then installs the combined matrix. onTouchEvent decides at touch-down whether the
 * parent may intercept, so an unzoomed picture leaves horizontal swipes to a pager.
 */
package com.syrovel.chevy.widgets.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose picture is shown whole (fit centre) and can be zoomed by a pinch or a double
 * tap and then moved. A single tap goes to the OnClickListener. While zoomed in, a drag moves
 * the picture, and only at its edge is the drag left to the enclosing pager.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the drawable into the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and move on top of baseMatrix. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * Scratch array that getScale reads the matrix entries into.
	 */
	private final float[] values = new float[9];

	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super directly because this class's own setScaleType ignores every call.
		super.setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Toggles between the two zooms: below about 2x it jumps to 2x around the tap,
				// otherwise back to 1x. postScale multiplies, hence the ratio; e.g. a zoom of 1.5
				// is scaled by 1.333 to reach 2.
				float target = scale < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At the fitted size there is nothing to pan, so the scroll is not consumed.
				if (getScale() <= 1.01f)
					return false;
				// Records the left edge before the move; if apply pulled the picture back to the
				// same left edge, the picture sits against a side edge.
				float left = displayRect().left;
				suppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				// At a side edge the pager may take the drag over (page to the neighbour).
				if (getParent() != null && Math.abs(displayRect().left - left) < 0.5f && distanceX != 0)
					getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}
		});
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the resulting zoom to 1..MAX_SCALE. Example: zoom 2.8 with factor 1.2
				// would be 3.36, so it is capped at 3 and suppMatrix is scaled by 3 / 2.8.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	/** The picture is always fitted into the view first; other scale types are not used. */
	@Override
	public void setScaleType(ScaleType scaleType) {
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	private void resetMatrix() {
		if (baseMatrix == null)
			return; // called by ImageView's constructor, before this class's fields exist
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Without a drawable, with a zero-size view, or with a drawable that has no intrinsic
		// size, baseMatrix stays identity.
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, w, h),
					Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only ever receives equal x and y scales and translations, so MSCALE_X is the
		// zoom relative to the fitted size.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Returns the shared rect, which the next call overwrites; onScroll therefore copies the left
	 * value into a float before moving.
	 */
	private RectF displayRect() {
		Drawable d = getDrawable();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		rect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the picture centred when smaller than the view, else covering it; then shows it. */
	private void apply() {
		RectF r = displayRect();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: in a 1000 px wide view, an 800 px picture is centred (left becomes 100); a 1500
		// px picture whose left is at 50 is shifted by -50 so that no gap shows.
		float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < w ? w - r.right : 0;
		float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < h ? h - r.bottom : 0;
		suppMatrix.postTranslate(dx, dy);
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The decision is made only at touch-down: a zoomed picture keeps the gesture, and
		// onScroll can hand it back to the parent later at an edge.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		scaleGestures.onTouchEvent(event);
		// While a pinch is in progress, the gesture detector is not fed, so two-finger moves are
		// not taken as scrolls or taps.
		if (!scaleGestures.isInProgress())
			gestures.onTouchEvent(event);
		return true;
	}
}
