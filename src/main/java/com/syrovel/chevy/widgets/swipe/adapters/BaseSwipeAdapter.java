/*
 * Implements getView so that subclasses only build and fill rows. A new row comes from
 * generateView; a recycled row has its SwipeLayout found by the id from getSwipeLayoutResourceId
 * and is closed first. Either row is then passed to fillValues.
 */
package com.syrovel.chevy.widgets.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syrovel.chevy.widgets.swipe.SwipeLayout;

/**
 * Adapter of rows holding a SwipeLayout. generateView builds a row, fillValues shows the position's
 * data in it (a new or a recycled row).
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** Id of the SwipeLayout inside a row. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is closed before it shows another position.
		View view = convertView;
		if (view == null)
			view = generateView(position, parent);
		else
			((SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position))).close();
		fillValues(position, view);
		return view;
	}
}
