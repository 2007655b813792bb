/*
 * Draws one dot per page of the attached ViewPager and fills the dot of the selected page. The dot
 * count is read from the pager's adapter on every measure and draw. Both size and drawing use the
 * same radius of 3.5 dp and gap of 6 dp, so the row is centred exactly. The dot follows selection
 * changes only, not the scroll offset during a swipe.
 */
package com.syrovel.chevy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled; follows swipes and
 * setCurrentItem.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int current;
	private final float radius;
	private final float gap;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are converted from dp once, at construction. At density 2 they are a 7 px radius
		// and a 12 px gap.
		radius = 3.5f * density;
		gap = 6 * density;
		fillPaint.setColor(0xFFFFFFFF);
		pagePaint.setColor(0x80808080);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// A ViewPager keeps only one listener through this setter. Attaching replaces any earlier
		// listener, such as another indicator on the same pager.
		viewPager.setOnPageChangeListener(this);
		current = viewPager.getCurrentItem();
		// The dot count, and so the width, can change with the new pager, so measuring is redone
		// as well as drawing.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Counts diameters plus the gaps between dots, plus 1 so truncation to int never cuts the
		// last dot. For 3 pages at density 2 this is 42 + 24 + 1 = 67 px plus padding. resolveSize
		// then lets the parent's limits win.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0)
			return;
		float total = count * 2 * radius + (count - 1) * gap;
		// Centres the row in the padded area and moves to the first dot's centre. At width 107
		// with no padding and 3 dots, the dots sit at 27.5, 53.5 and 79.5.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * (2 * radius + gap), cy, radius, i == current ? fillPaint : pagePaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
