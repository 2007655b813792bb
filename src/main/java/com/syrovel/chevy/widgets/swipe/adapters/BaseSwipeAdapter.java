package com.syrovel.chevy.widgets.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of rows holding a SwipeLayout. generateView builds a row (and binds its buttons to that
 * position), fillValues shows the position's data in it.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	/** Id of the SwipeLayout inside a row. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are not recycled: generateView binds the row's listeners to its position, and a
		// new row also starts closed.
		View view = generateView(position, parent);
		fillValues(position, view);
		return view;
	}
}
