/*
 * A horizontal row of equal-width text tabs, one per page of the attached ViewPager. The tabs are
 * rebuilt each time setViewPager is called. A tap on a tab sets the pager's current item. The
 * indicator is the pager's page-change listener, so every selection recolours the tabs and moves a
 * 3 dp underline. The underline is drawn after the children, under the selected tab's edges.
 */
package com.syrovel.chevy.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.chevy.widgets.viewflow.TitleProvider;

/**
 * A row of tabs over a ViewPager, one per page, titled by the adapter's TitleProvider. A tap
 * shows that page; the current tab is marked and underlined.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = 0xFF1E7BD6;
	private static final int COLOR_NORMAL = 0xFF666666;

	private ViewPager viewPager;
	private int current;
	private final Paint linePaint = new Paint();
	private final int lineHeight;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		lineHeight = (int) (3 * getResources().getDisplayMetrics().density);
		linePaint.setColor(COLOR_SELECTED);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// The pager keeps a single listener through this setter, so attaching replaces one set
		// earlier, such as a CirclePageIndicator's.
		viewPager.setOnPageChangeListener(this);
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(0, padding, 0, padding);
			// The adapter must implement TitleProvider, or this cast throws. With no adapter the
			// count is 0 and the cast never runs.
			tab.setText(((TitleProvider) adapter).getTitle(i));
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabPageIndicator.this.viewPager.setCurrentItem(index);
				}
			});
			// Zero width with weight 1 splits the row's width equally between the tabs.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the tab of the pager's current page right away, because no selection event comes
		// until the page changes.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// getChildAt returns null when current is outside the tabs, for example before any tab
		// exists, and then no underline is drawn.
		View tab = getChildAt(current);
		if (tab != null)
			canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// Invalidating redraws the row, so dispatchDraw moves the underline to the new tab.
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
