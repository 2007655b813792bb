/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi): no road network. calculateDriveRoute
 * makes the straight route from the first start to the first end point; it fails (code 1) when a
 * point is missing, (0, 0) (no fix), out of range, or the two are the same. startNavi guides along
 * it by the device's fix (LocationManagerProxy.setFix): a text with the distance and heading to the
 * end for the start and for each fix, and the arrival once a fix is within 30 m of the end, which
 * ends the guidance. Events go to every listener on the main thread.
 */
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int GPSNaviMode = 1;
	private static final String[] HEADINGS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private static final int ARRIVAL_METERS = 30;
	private static AMapNavi instance;

	private final Context context;
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private NaviLatLng routeStart;
	private NaviLatLng routeEnd;
	private boolean navigating;
	private LocationManagerProxy locationManager;

	/** The device's fixes while navigating. */
	private final AMapLocationListener guide = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (navigating) {
				guideFrom(location.getLatitude(), location.getLongitude());
			}
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private AMapNavi(Context context) {
		this.context = context;
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi(context == null ? null : context.getApplicationContext());
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/**
	 * wayPoints and strategy are ignored in this stub; the AMap SDK routes on roads through the
	 * way points by the chosen strategy.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
		NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
		final boolean ok = isPlace(start) && isPlace(end)
				&& (start.getLatitude() != end.getLatitude() || start.getLongitude() != end.getLongitude());
		routeStart = ok ? start : null;
		routeEnd = ok ? end : null;
		post(new Event() {
			@Override
			void send(AMapNaviListener listener) {
				if (ok) {
					listener.onCalculateRouteSuccess();
				} else {
					// The code is always 1 in this stub, whatever made the route fail; the AMap
					// SDK sends codes that tell the cause.
					listener.onCalculateRouteFailure(1);
				}
			}
		});
		return ok;
	}

	/**
	 * The mode only goes back in onStartNavi here and guidance always follows the device's fix,
	 * where the AMap SDK can also simulate the drive.
	 */
	public boolean startNavi(final int mode) {
		if (routeStart == null) {
			return false;
		}
		stopNavi();
		navigating = true;
		post(new Event() {
			@Override
			void send(AMapNaviListener listener) {
				listener.onStartNavi(mode);
			}
		});
		guideFrom(routeStart.getLatitude(), routeStart.getLongitude());
		if (navigating) {
			locationManager = LocationManagerProxy.getInstance(context);
			locationManager.requestLocationUpdates("gps", 1000, 0, guide);
		}
		return true;
	}

	public void stopNavi() {
		navigating = false;
		if (locationManager != null) {
			locationManager.removeUpdates(guide);
			locationManager.destory();
			locationManager = null;
		}
	}

	/** One guidance text from the given place to the route's end, or the arrival within ARRIVAL_METERS of it. */
	private void guideFrom(double latitude, double longitude) {
		float[] result = new float[2];
		Location.distanceBetween(latitude, longitude, routeEnd.getLatitude(), routeEnd.getLongitude(), result);
		if (result[0] <= ARRIVAL_METERS) {
			stopNavi();
			post(new Event() {
				@Override
				void send(AMapNaviListener listener) {
					listener.onArriveDestination();
				}
			});
			return;
		}
		String length = result[0] < 1000 ? String.format("%d米", Math.round(result[0])) : String.format("%.1f公里", result[0] / 1000);
		final String text = String.format("距目的地%s, 请向%s方向行驶", length, HEADINGS[Math.round((result[1] + 360) % 360 / 45) % 8]);
		post(new Event() {
			@Override
			void send(AMapNaviListener listener) {
				if (navigating) {
					listener.onGetNavigationText(1, text);
				}
			}
		});
	}

	private static boolean isPlace(NaviLatLng point) {
		return point != null && Math.abs(point.getLatitude()) <= 90 && Math.abs(point.getLongitude()) <= 180
				&& (point.getLatitude() != 0 || point.getLongitude() != 0);
	}

	private abstract static class Event {
		abstract void send(AMapNaviListener listener);
	}

	private void post(final Event event) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
					event.send(listener);
				}
			}
		});
	}
}
