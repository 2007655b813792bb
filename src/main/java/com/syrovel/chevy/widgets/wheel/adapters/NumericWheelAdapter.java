/*
 * Feeds a wheel the integers from min to max inclusive, with index i showing min + i. For example,
 * min 5 and max 9 give 5 items, the first "5" and the last "9".
 */
package com.syrovel.chevy.widgets.wheel.adapters;

import android.content.Context;

/**
 * The numbers min..max, one item each.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(min + index);
	}
}
