/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a camera move to a point.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
