/*
 * Receives location fixes. Each non-null fix goes to App.handleLocationCity, the resulting
 * App.gLocation fields are saved as JSON in shared preferences, and the registered screen is then
 * told through ReceiverHandler. The four platform Location callbacks do nothing.
 */
package com.syrovel.chevy.core;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.syrovel.chevy.App;
import com.syrovel.chevy.util.ALog;

import org.json.JSONObject;

/**
 * 全局定位回调: 更新 App.gLocation, 保存最后位置(App.onCreate 读回), 通知页面 14
 */
public class ChevyLocationListener implements AMapLocationListener {

	@Override
	public void onLocationChanged(AMapLocation mapLocation) {
		if (mapLocation == null) {
			return;
		}
		App.handleLocationCity(mapLocation);

		// Same keys App.onCreate reads back from LAST_GPS_LOCATION.
		try {
			// The saved values are read from App.gLocation after handleLocationCity has been given
			// the fix, not straight from mapLocation.
			JSONObject loc = new JSONObject();
			loc.put("lat", App.gLocation.lat);
			loc.put("lng", App.gLocation.lng);
			loc.put("city", App.gLocation.city);
			loc.put("address", App.gLocation.address);
			App.setSp("LAST_GPS_LOCATION", loc.toString());
		} catch (Exception e) {
			ALog.e(e);
		}

		// Sent even when saving failed; with no screen registered the message is dropped.
		ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_LOCATION_CHANGED, null);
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
}
