/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi.search): geocode(address, city) looks the address
 * up in the place list map_pois.tsv (read by the AMap stand-in's PoiSearch) and answers on the main thread: the place
 * whose address or name matches, else the centre of the city named (by the city argument or in the
 * address), else no result (error 100). A blank address has no result.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final int ERROR_NOT_FOUND = 100;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int geocode(String address, String city) {
		final GeoPoint point = locate(address == null ? "" : address.trim(), city == null || "null".equals(city) ? "" : city.trim());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (point == null) {
					listener.onGetAddrResult(null, ERROR_NOT_FOUND);
				} else {
					MKAddrInfo info = new MKAddrInfo();
					info.geoPt = point;
					listener.onGetAddrResult(info, 0);
				}
			}
		});
		return 0;
	}

	private static GeoPoint locate(String address, String city) {
		if (address.length() == 0) {
			return null;
		}
		String[] cityCentre = null;
		for (String[] place : PoiSearch.places()) {
			// id, city, category, name, address, latitude, longitude
			boolean inCity = city.length() == 0 || city.startsWith(place[1]) || place[1].startsWith(city);
			if ("城市".equals(place[2])) {
				if (city.length() > 0 ? inCity : address.startsWith(place[1])) {
					cityCentre = place;
				}
			} else if (inCity && (address.contains(place[4]) || address.contains(place[3]) || place[4].contains(address) || place[3].contains(address))) {
				return toPoint(place);
			}
		}
		return cityCentre == null ? null : toPoint(cityCentre);
	}

	private static GeoPoint toPoint(String[] place) {
		return new GeoPoint((int) Math.round(Double.parseDouble(place[5]) * 1e6), (int) Math.round(Double.parseDouble(place[6]) * 1e6));
	}
}
