/*
 * Stand-in for the AMap location SDK (com.amap.api.location): there is no device to locate. The fix
 * is the one a run or test sets with LocationManagerProxy.setFix (none by default); it goes, on the
 * main thread, to each listener when it requests updates and to every listener whenever a new fix is
 * set.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private static AMapLocation fix;

	private final List<AMapLocationListener> own = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Sets the device's fix (null: none) and reports it to every listener. */
	public static synchronized void setFix(AMapLocation location) {
		fix = location;
		for (AMapLocationListener listener : listeners) {
			deliver(listener);
		}
	}

	/**
	 * Provider, minTime and minDistance are ignored in this stub, where the AMap SDK uses them to
	 * pick the source and pace the updates.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			own.add(listener);
			listeners.add(listener);
			deliver(listener);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			own.remove(listener);
			listeners.remove(listener);
		}
	}

	public void destory() {
		synchronized (LocationManagerProxy.class) {
			listeners.removeAll(own);
			own.clear();
		}
	}

	private static void deliver(final AMapLocationListener listener) {
		final AMapLocation location = fix;
		if (location == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean listening;
				synchronized (LocationManagerProxy.class) {
					listening = listeners.contains(listener);
				}
				if (listening) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
