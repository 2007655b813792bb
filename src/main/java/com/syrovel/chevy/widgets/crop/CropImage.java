/*
 * Loads the picture named by the intent's data, decoding it with a power-of-two sample size so
 * that its longer side divided by that size is at most MAX_SIDE, and hands it to CropView.
 * CropView fits the picture into the screen and lets the user drag a fixed-size frame over it. On
 * save, CropView converts the frame from view coordinates back to bitmap pixels, and the activity
 * cuts that region out, scales it if requested and returns it. If nothing can be loaded, the
 * activity finishes with RESULT_CANCELED before any view is built, so save never runs without a
 * bitmap.
 */
package com.syrovel.chevy.widgets.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;

/**
 * Crops the image whose Uri is the intent's data. The user moves a frame, of the extras'
 * aspectX:aspectY, over it; "保存" returns the framed part scaled to
 * outputX x outputY as the Bitmap extra "data" with RESULT_OK, "取消" returns RESULT_CANCELED.
 * With the extra circleCrop "true" the frame is drawn as a circle.
 */
public class CropImage extends Activity {

	/** Longest side the image is loaded with. */
	private static final int MAX_SIDE = 1024;

	private Bitmap bitmap;
	private CropView cropView;
	private int outputX, outputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras can return null when no extras were set; the empty Bundle makes every getInt
		// below return 0 and getString return null, so no aspect and no output scaling apply.
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		int aspectX = extras.getInt("aspectX"), aspectY = extras.getInt("aspectY");
		outputX = extras.getInt("outputX");
		outputY = extras.getInt("outputY");
		bitmap = load(intent.getData());
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The ratio is passed only when both extras are positive, e.g. 4 and 3 give 1.333; a
		// missing or zero extra gives 0, which onSizeChanged turns into a square frame.
		cropView = new CropView(this, bitmap, aspectX > 0 && aspectY > 0 ? aspectX / (float) aspectY : 0,
				"true".equals(extras.getString("circleCrop")));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF000000);
		// Height 0 with weight 1 gives the crop view all the height left over after the button
		// bar.
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(this);
		Button cancelBtn = new Button(this);
		cancelBtn.setText("取消");
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button saveBtn = new Button(this);
		saveBtn.setText("保存");
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		bar.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(saveBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private Bitmap load(Uri uri) {
		if (uri == null)
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only fills outWidth and outHeight without allocating pixels; it
			// consumes the stream, so the Uri is opened a second time for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Example: a 3000 x 2000 image gives 3000 at size 1, 1500 at 2 and 750 at 4, so it is
			// decoded at sample size 4, about 750 x 500.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap result = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	private void save() {
		// getCropRect keeps the rectangle inside the bitmap and at least 1 px wide and high, which
		// is what createBitmap needs for its arguments.
		Rect r = cropView.getCropRect();
		Bitmap part = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		if (outputX > 0 && outputY > 0)
			part = Bitmap.createScaledBitmap(part, outputX, outputY, true);
		// The cropped Bitmap travels back to the caller inside the result Intent's extras.
		setResult(RESULT_OK, new Intent().putExtra("data", part));
		finish();
	}

	/** The image fitted into the view with the crop frame over it. */
	private static class CropView extends View {

		private final Bitmap bitmap;
		/** Width / height of the frame; 0 leaves it free. */
		private final float aspect;
		private final boolean circle;
		/**
		 * imageRect is where the bitmap is drawn and crop is the frame, both in view coordinates;
		 * onSizeChanged sets both, and move and getCropRect read both.
		 */
		private final RectF imageRect = new RectF();
		private final RectF crop = new RectF();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		/**
		 * moving is true only when the touch-down landed inside the frame; lastX and lastY hold
		 * the previous event's position.
		 */
		private boolean moving;
		private float lastX, lastY;

		CropView(Context context, Bitmap bitmap, float aspect, boolean circle) {
			super(context);
			this.bitmap = bitmap;
			this.aspect = aspect;
			this.circle = circle;
			float density = getResources().getDisplayMetrics().density;
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(2 * density);
			framePaint.setColor(0xFFFFFFFF);
			// clipPath (the circle) needs a software layer on API 16.
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fit-centre scale. Example: a 750 x 500 bitmap in a 1080 x 1500 view gives min(1.44,
			// 3.0) = 1.44, so the image is drawn 1080 x 720 with its top at 390.
			float scale = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
			float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
			imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
			// The frame starts at 80% of the shorter drawn side. With an aspect, the width is kept
			// and the height derived, unless that exceeds 80% of the image height. Example: drawn
			// 1080 x 720 with aspect 0.5 gives cw 576 and ch 1152, which is capped to 576, making
			// cw 288.
			float cw = Math.min(bw, bh) * 0.8f, ch = cw;
			if (aspect > 0) {
				ch = cw / aspect;
				if (ch > bh * 0.8f) {
					ch = bh * 0.8f;
					cw = ch * aspect;
				}
			}
			crop.set(imageRect.centerX() - cw / 2, imageRect.centerY() - ch / 2, imageRect.centerX() + cw / 2, imageRect.centerY() + ch / 2);
		}

		/** The frame in the bitmap's pixels. */
		Rect getCropRect() {
			// One factor serves both axes because imageRect keeps the bitmap's proportions.
			// Example: 750 / 1080 = 0.694, so a frame edge 252 px right of imageRect.left maps to
			// bitmap x 175.
			float scale = bitmap.getWidth() / imageRect.width();
			int left = Math.max(0, Math.round((crop.left - imageRect.left) * scale));
			int top = Math.max(0, Math.round((crop.top - imageRect.top) * scale));
			// Math.max keeps the width at least 1 px after rounding, and Math.min stops rounding
			// from stepping past the bitmap's edge.
			int right = Math.min(bitmap.getWidth(), Math.max(left + 1, Math.round((crop.right - imageRect.left) * scale)));
			int bottom = Math.min(bitmap.getHeight(), Math.max(top + 1, Math.round((crop.bottom - imageRect.top) * scale)));
			return new Rect(left, top, right, bottom);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, imageRect, paint);
			path.reset();
			if (circle)
				path.addOval(crop, Path.Direction.CW);
			else
				path.addRect(crop, Path.Direction.CW);
			canvas.save();
			// DIFFERENCE clips away the frame, so only the area outside it is darkened;
			// save/restore lets the outline below be drawn unclipped.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawColor(0xAA000000);
			canvas.restore();
			canvas.drawPath(path, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX(), y = event.getY();
			// The action is compared unmasked, so any action other than down and move, including
			// extra pointers, ends the move.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moving = crop.contains(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (moving)
					move(x - lastX, y - lastY);
				invalidate();
				break;
			default:
				moving = false;
			}
			// The position is stored on every event, including the down event, so the first move's
			// delta is measured from the touch-down point.
			lastX = x;
			lastY = y;
			return true;
		}

		private void move(float dx, float dy) {
			// The delta is clamped so the frame stays inside the image. Example: with the frame's
			// right edge at 900 and the image's at 1000, a dx of 150 becomes 100.
			dx = Math.max(imageRect.left - crop.left, Math.min(imageRect.right - crop.right, dx));
			dy = Math.max(imageRect.top - crop.top, Math.min(imageRect.bottom - crop.bottom, dy));
			crop.offset(dx, dy);
		}
	}
}
