/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): what a marker shows.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * Ignored in this stub, like draggable and perspective; the AMap SDK keeps these for drawing
	 * and dragging the marker.
	 */
	public MarkerOptions setFlat(boolean flat) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
