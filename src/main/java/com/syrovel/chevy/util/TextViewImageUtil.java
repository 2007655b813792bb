/*
 * Supplies an Html.ImageGetter that returns an empty placeholder drawable for each img tag. The
 * placeholder is filled once the image loader delivers the bitmap. The image is then scaled to the
 * TextView's inner width, and the text is set again so the layout makes room for it.
 */
package com.syrovel.chevy.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Html 中的 <img>: 先占位, 图片异步加载后按 TextView 宽度缩放并刷新文字
 */
public class TextViewImageUtil {

	private TextView textView;

	/**
	 * A new placeholder starts with zero bounds and takes no space until its image arrives. A
	 * failed or null load leaves it that way.
	 */
	public Html.ImageGetter iamgeGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			final UrlDrawable drawable = new UrlDrawable();
			ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage == null) {
						return;
					}
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					// The width available to text inside the padding. Before the view is laid out
					// it is 0 or less, so the screen width is used instead.
					int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
					if (maxWidth <= 0) {
						maxWidth = DeviceInfo.getScreenWidth(textView.getContext());
					}
					// Scaled to the text width, keeping the aspect ratio.
					if (width > 0) {
						// Multiplies before dividing to keep integer precision. A 400x300 image at
						// width 1000 becomes 1000x750. Smaller images are scaled up in the same
						// way.
						height = height * maxWidth / width;
						width = maxWidth;
					}
					drawable.drawable = new BitmapDrawable(textView.getResources(), loadedImage);
					drawable.drawable.setBounds(0, 0, width, height);
					// The outer bounds decide how much room the span takes, and the inner bounds
					// decide where the bitmap is painted.
					drawable.setBounds(0, 0, width, height);
					// Setting the same text again lays the spans out with the new size.
					textView.setText(textView.getText());
				}
			});
			return drawable;
		}
	};

	public TextViewImageUtil(TextView tv, String html) {
		// The html is parsed by the caller (Html.fromHtml with this getter); only the view is kept.
		this.textView = tv;
	}

	/**
	 * A drawable that only forwards draw to the bitmap it wraps, once it has one. Alpha and colour
	 * filter are ignored.
	 */
	private static class UrlDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
