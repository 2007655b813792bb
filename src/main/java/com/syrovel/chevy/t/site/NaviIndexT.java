/*
 * Map screen built on AMap's MapView. onCreate attaches the map, hides the zoom controls, centres
 * on App.gLocation and applies the "traffic" intent flag. The buttons recentre the map, toggle the
 * traffic layer and its icon, or open NaviLocalT. MapView needs each activity lifecycle call
 * passed to it, which the overrides at the end do.
 */
package com.syrovel.chevy.t.site;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.site.navi.NaviLocalT;

/**
 * 导航: tab 0 of the site tabs, a map at the current location with the traffic layer (on when
 * opened with "traffic") and the entry to 本地导航.
 */
public class NaviIndexT extends SiteTabT {

	@ViewInject(R.id.mapview)
	private MapView mapView;

	private AMap aMap;
	private boolean trafficMode;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "导航");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_index);
		initNaviHeadView();
		// MapView must receive onCreate with the saved state before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		moveToLocation();
		// trafficMode is read from the intent and applied right away by showTraffic, which sets
		// both the layer and the button icon.
		trafficMode = getIntentBoolean("traffic");
		showTraffic();
	}

	@Override
	@OnClick({ R.id.map_gps_btn, R.id.map_traffic_btn, R.id.navi_index_local_txt })
	public void onClick(View v) {
		// SiteTabT routes the tab taps.
		super.onClick(v);
		if (v.getId() == R.id.map_gps_btn) {
			moveToLocation();
		} else if (v.getId() == R.id.map_traffic_btn) {
			// trafficMode alone drives both the map layer and the icon in showTraffic, so they
			// always match.
			trafficMode = !trafficMode;
			showTraffic();
		} else if (v.getId() == R.id.navi_index_local_txt) {
			open(NaviLocalT.class);
		}
	}

	private void moveToLocation() {
		// Without a fix the map stays where it is.
		if (App.gLocation.lat > 0) {
			// changeLatLng moves only the centre and keeps the current zoom level.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(App.gLocation.lat, App.gLocation.lng)));
		}
	}

	private void showTraffic() {
		aMap.setTrafficEnabled(trafficMode);
		setImageResByResId(R.id.map_traffic_btn, trafficMode ? R.drawable.icon_traffic_h : R.drawable.icon_traffic);
	}

	@Override
	public void goBack() {
		// When opened with "fromSplash", back opens IndexT through open(..., true) instead of the
		// usual goBack.
		if (getIntentBoolean("fromSplash")) {
			open(IndexT.class, true);
		} else {
			super.goBack();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the map's own state lets mapView.onCreate restore it when the activity is
		// recreated.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
