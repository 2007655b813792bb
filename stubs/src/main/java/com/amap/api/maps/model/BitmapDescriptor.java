/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker icon; the map stand-in draws none.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
