/*
 * Breaks text into lines no wider than width and draws it one character at a time onto a
 * transparent ARGB_4444 bitmap. Every line except the last one and those ending at a newline is
 * justified by spreading the spare width evenly over its characters. getRowCount applies the same
 * break rule as drawText, so the bitmap height computed from it matches the rows drawn.
 * getPicHight gives that height without drawing.
 */
package com.syrovel.chevy.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * DrawTextUtil类作用：将文本按给定宽度逐行排版并转换成Bitmap类型文字，用来动态覆盖在ImageView上面 <br>
 * 用法：直接new DrawTextUtil(context, photoWidth, marginDp)获取实例，<br>
 * 然后调用drawText(text, textSize)就可以获得Bitmap类型的文字图片<br>
 * 其中text是你要画的文字，photoWidth是背景图片的长度，单位是px，textSize是字号，单位dp<br>
 * photoWidth是int型；textSize是int型。
 */
public class DrawTextUtil {

	private Context context = null;
	private Paint mPaint;
	private Paint.FontMetrics fm;
	private int width = 0;
	private int hight = 0;
	private float baseline;
	private Bitmap bm = null;

	/**
	 * 初始化DrawTextUtil，绘制宽度为photoWidth减去30dp
	 * @param c        — 调用DrawTextUtil的Activity
	 * @param photoWidth — 需要被绘制的背景图片的宽，单位是px
	 * @param marginDp   — 未使用
	 */
	public DrawTextUtil(Context c, int photoWidth, int marginDp) {
		context = c;
		baseline = 0;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		// Drawing width, e.g. photoWidth 720 with 30dp converting to 60 px gives 660. It must end
		// up positive, because createBitmap rejects a width of 0 or less.
		width = photoWidth - DensityUtil.dip2px(c, 30);
	}

	/**
	 * 获得绘制的结果Bitmap 当调用drawText()方法后获得绘制的Bitmap
	 * @return 绘制的Bitmap，未绘制时为null
	 */
	public Bitmap getBitmap() {
		return bm;
	}

	/**
	 * 计算文字绘制后的高度
	 * @return 文字图片的高度，单位px
	 */
	public int getPicHight(String text, int textSize) {
		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, textSize));
		fm = mPaint.getFontMetrics();
		// Holds the line height (descent minus ascent). It is used as the first row's y and, plus
		// leading, as the step between rows.
		baseline = fm.descent - fm.ascent;
		hight = (int) (getRowCount(text, mPaint) * (baseline + fm.leading));
		return hight;
	}

	/**
	 * 调用此方法开始画文字
	 * @param txt      — 要画的文字的内容
	 * @param text_size    — 字号，单位dp
	 * @return 返回画完文字的图片，bitmap格式
	 */
	public Bitmap drawText(String txt, int text_size) {

		mPaint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_DIP, text_size));

		fm = mPaint.getFontMetrics();
		baseline = fm.descent - fm.ascent;

		float x = 0;
		float y = baseline;
		// Width of one wide CJK glyph, used as look-ahead: a line breaks once another such
		// character could overflow.
		float one = getStringWidth(mPaint, "我");
		float lineWidth = 0;
		String lineText = "";
		char[] texts = txt.toCharArray();
		boolean isEnter = false;

		int currentRowCount = getRowCount(txt, mPaint);

		hight = (int) (currentRowCount * (baseline + fm.leading));
		if (currentRowCount == 1) {
			// A single row gets 10 extra pixels of height.
			hight = hight + 10;
		}

		bm = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bm);
		canvas.drawColor(Color.TRANSPARENT);

		for (int i = 0; i < texts.length; i++) {
			float charWidth = getStringWidth(mPaint, String.valueOf(texts[i]));
			lineWidth = lineWidth + charWidth;
			lineText = lineText + texts[i];
			if (texts[i] == '\n') {
				isEnter = true;
			}
			// A line ends when it is full, could not fit one more wide glyph, hits a newline, or
			// reaches the last character.
			if ((lineWidth + one >= width) || (lineWidth >= width) || isEnter == true || i == (texts.length - 1)) {
				float disWidth = width - lineWidth;
				float aver = 0;
				if (isEnter != true && i != (texts.length - 1)) {
					// For example, width 660, lineWidth 620 and 20 characters add 2 px after each
					// character.
					aver = disWidth / lineText.length();
				}

				for (int k = 0; k < lineText.length(); k++) {
					canvas.drawText(String.valueOf(lineText.toCharArray()[k]), x, y, mPaint);
					x += aver
							+ getStringWidth(mPaint, String.valueOf(lineText.toCharArray()[k]));
				}

				x = 0;
				lineWidth = 0;
				lineText = "";
				y += baseline + fm.leading;
				isEnter = false;
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		return bm;
	}

	// 计算字符串宽度，每个字符宽度向上取整后累加
	private int getStringWidth(Paint paint, String str) {
		int iRet = 0;

		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);

			for (int j = 0; j < len; j++) {
				// Each glyph width is rounded up, e.g. 10.2 counts as 11, in both layout and row
				// counting.
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}

	private int getRowCount(String content, Paint p) {
		float textWidth = p.measureText(content);
		int lines = 0;
		float lineWidth = 0;
		char[] texts = content.toCharArray();
		boolean isEnter = false;

		float one = getStringWidth(p, "我");

		// Text that fits the width and has no newline is always one row, including empty text.
		if (textWidth <= width && content.indexOf('\n') < 0) {
			return 1;
		}

		for (int i = 0; i < texts.length; i++) {
			float charWidth = getStringWidth(p, String.valueOf(texts[i]));
			lineWidth = lineWidth + charWidth;
			if (texts[i] == '\n') {
				isEnter = true;
			}
			// Must stay identical to the break test in drawText, or the bitmap height will not
			// match the rows drawn.
			if ((lineWidth + one >= width) || (lineWidth >= width) || isEnter == true || i == (texts.length - 1)) {
				lineWidth = 0;
				lines = lines + 1;
				isEnter = false;
			}
		}
		return lines;
	}

	private float getRawSize(int unit, float size) {
		Resources r;
		if (context == null) {
			r = Resources.getSystem();
		} else {
			r = context.getResources();
		}
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}
 
}
