/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a map view that draws no map. A tap on it is a
 * tap on the map (see AMap).
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap map;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	/**
	 * Does nothing in this stub; the AMap SDK builds the map here and restores its saved state.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		getMap().onResume();
	}

	public void onPause() {
		getMap().onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		removeAllViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		getMap().onClick();
		return true;
	}
}
