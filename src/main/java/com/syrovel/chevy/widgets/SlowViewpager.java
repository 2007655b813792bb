/*
 * A ViewPager subclass with only pass-through constructors, so paging and touch handling are the
 * ViewPager defaults.
 */
package com.syrovel.chevy.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager under a TabPageIndicator on the tabbed list screens.
 */
public class SlowViewpager extends ViewPager {

	public SlowViewpager(Context context) {
		super(context);
	}

	public SlowViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
