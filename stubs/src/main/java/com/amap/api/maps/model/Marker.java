/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model): a marker on the map. showInfoWindow asks
 * the map's InfoWindowAdapter for the window's view and shows it in the map view.
 */
package com.amap.api.maps.model;

public class Marker {

	/** The map side of a marker: shows its info window. */
	public interface Host {
		void showInfoWindow(Marker marker);
	}

	private final Host host;
	private final MarkerOptions options;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
