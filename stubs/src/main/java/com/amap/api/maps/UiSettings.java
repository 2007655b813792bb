/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map's controls, none of which is drawn.
 */
package com.amap.api.maps;

public class UiSettings {

	UiSettings() {
	}

	/**
	 * Both setters are ignored in this stub; the AMap SDK shows or hides the zoom buttons and the
	 * my-location button.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
