/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): makes marker icons, which the map
 * stand-in never draws.
 */
package com.amap.api.maps.model;

import android.view.View;

public class BitmapDescriptorFactory {

	/**
	 * The resource id and the view are ignored in this stub; the AMap SDK turns them into the
	 * icon's bitmap.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor();
	}
}
