/*
 * Supplies the views for a wheel of text items. Subclasses report the item count and the text at
 * each index, and getItem turns that text into a centred TextView at the current sp size, reusing
 * a cached TextView when the caller passes one.
 */
package com.syrovel.chevy.widgets.wheel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView shown as text: subclasses give the count and each item's text.
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	/**
	 * Default 18 sp. A new size applies only to views built or rebound by later getItem calls.
	 */
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** In sp. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The view of one item; cachedView is reused when given. */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// A cachedView that is not a TextView is ignored and a new one is made. Every styling call
		// runs again, so a reused view keeps nothing from its last item.
		TextView txt = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setTextColor(0xFF222222);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		txt.setText(getItemText(index));
		return txt;
	}
}
