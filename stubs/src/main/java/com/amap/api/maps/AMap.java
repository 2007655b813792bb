/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map of a MapView, which draws nothing. It
 * keeps its markers and camera target; reports itself loaded on the main thread once a listener is
 * set; hands a tap on the map view to the OnMapClickListener with the camera target; activates the
 * LocationSource while my-location is on and the view is resumed; shows a marker's info window in
 * the map view.
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

public class AMap implements Marker.Host {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private LatLng target = new LatLng(0, 0);
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean resumed;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			target = new LatLng(location.getLatitude(), location.getLongitude());
		}
	};

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onMapLoaded();
			}
		});
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	/** Markers are not drawn, so none is ever tapped. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	/** Adds the markers in the order given; moveToCenter points the camera at their middle. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		double lat = 0, lng = 0;
		for (MarkerOptions each : options) {
			added.add(new Marker(this, each));
			if (each.getPosition() != null) {
				lat += each.getPosition().latitude;
				lng += each.getPosition().longitude;
			}
		}
		if (moveToCenter && !options.isEmpty()) {
			target = new LatLng(lat / options.size(), lng / options.size());
		}
		return added;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
	}

	public void animateCamera(CameraUpdate update) {
		target = update.target;
	}

	/**
	 * Ignored in this stub; in the AMap SDK it turns the live traffic layer on or off.
	 */
	public void setTrafficEnabled(boolean enabled) {
	}

	public void setLocationSource(LocationSource source) {
		this.locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
		if (locationSource != null && resumed) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	/**
	 * Ignored in this stub; in the AMap SDK it picks how the my-location layer shows and follows
	 * the fix.
	 */
	public void setMyLocationType(int type) {
	}

	@Override
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (infoWindow != null) {
			view.removeView(infoWindow);
		}
		infoWindow = window;
		if (window != null) {
			view.addView(window);
		}
	}

	void onResume() {
		resumed = true;
		if (myLocationEnabled && locationSource != null) {
			locationSource.activate(myLocationListener);
		}
	}

	void onPause() {
		resumed = false;
	}

	void onClick() {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(target);
		}
	}
}
