/*
 * Shows a list of destination POIs two ways, as markers on an AMap map and as a horizontal row of
 * cards one screen wide, and keeps both pointed at the same index, currentPosition. When scrolling
 * settles, the nearest card is snapped to, the camera moves there and the matching marker is
 * redrawn as selected; tapping a marker scrolls the cards to its entry. A card's navigate button
 * stores start and end points and shows PopViewNavi. The GaoDe choice plans a drive route with
 * AMapNavi and opens NaviT on success, while the other choices open the Bluetooth or WiFi screens.
 * The activity also serves as the map's location source: it feeds fixes to the blue dot and, after
 * the third fix, broadcasts a location change and stops app location.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.t.MapT;
import com.syrovel.chevy.t.dialog.PopViewNavi;
import com.syrovel.chevy.t.site.SiteDT;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.MyHorizontalScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 起始导航
 * 
 */
public class NaviStartT extends MapT implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		LocationSource, AMap.OnMapLoadedListener, PopViewNavi.CallBackListener, AMapNaviListener, AMapNaviViewListener, MyHorizontalScrollView.ScrollViewListener {

	@ViewInject(R.id.root_view)
	private View rootView;
	@ViewInject(R.id.mapview)
	private MapView mapView;
	@ViewInject(R.id.navi_start_horizontal_scrollview)
	private MyHorizontalScrollView mScrollView;

	/**
	 * Each navigation list holds exactly one point; naviTap refills them and callBack passes them
	 * to route calculation.
	 */
	private ArrayList<NaviLatLng> naviStartPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> naviEndPoints = new ArrayList<NaviLatLng>();

	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private List<PoiItem> datas;
	/**
	 * Card width equals the screen width, so card i starts at scroll offset i * eachWidth.
	 */
	private int eachWidth;
	/**
	 * The feature extra decides whether the keyword bar shows, the favourite label, the favourite
	 * lookup and whether info windows and cards open dealer details.
	 */
	private int feature;
	private boolean trafficMode;
	/**
	 * The same index is used for datas, the cards and markers, because the cards and marker
	 * options are built by iterating datas in order.
	 */
	private int currentPosition;
	/**
	 * Latest horizontal scroll offset, read once scrolling stops to find the nearest card.
	 */
	private int lastScrollX;
	private PopViewNavi popNavi;
	private List<Marker> markers;
	/**
	 * The marker currently drawn as selected; markerTap compares taps against it and repaints it
	 * as unselected.
	 */
	private Marker lastMarker;
	/**
	 * Counts delivered location fixes, so the third one triggers the broadcast exactly once, since
	 * the counter only grows.
	 */
	private int locationTime;
	/**
	 * The card whose navigate button was last tapped; callBack uses its title, city and address
	 * for the non-GaoDe choices.
	 */
	private PoiItem lastSelectedItem;
	/**
	 * Cached common-type saved places, used only for the site features; it is loaded lazily in
	 * isFav and reloaded after each favourite toggle.
	 */
	private List<PoiMode> favDealerPois;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "目的地导航");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_start);
		initNaviHeadView();
		eachWidth = DeviceInfo.getScreenWidth(INSTANCE);
		feature = getIntentInt("feature");
		currentPosition = getIntentInt("position");
		if (getIntent() != null && getIntent().getExtras() != null) {
			// datas stays null without extras; setAdapter and addMarkerOptions both skip a null
			// list.
			datas = (List<PoiItem>) getIntent().getExtras().get("datas");
		}
		// MapView needs the activity lifecycle forwarded to it, starting here and continuing in
		// onResume, onPause, onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		// 导航语音
		TTSController mTtsManager = TTSController.getInstance(this);
		mTtsManager.init();
		if (AMapNavi.getInstance(this) != null) {
			AMapNavi.getInstance(this).setAMapNaviListener(mTtsManager);
		}
		// The cards are built before the map exists; markers come later, in onMapLoaded.
		setAdapter(datas);
		mScrollView.setOnScrollStateChangedListener(this);
		// Starts on the card of the marker drawn as selected, once the cards are laid out.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(eachWidth * currentPosition, 0);
			}
		});
		initAMap();
		init();
	}

	@Override
	@OnClick({ R.id.navi_start_key_word_txt, R.id.map_gps_btn, R.id.map_traffic_btn })
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navi_start_key_word_txt) {
			open(NaviAimInputT.class, "feature", feature);
		} else if (v.getId() == R.id.map_gps_btn) {
			// Recentres the map on the app-wide last known location without animation.
			CameraUpdate cUpdate = CameraUpdateFactory.changeLatLng(new LatLng(App.gLocation.lat, App.gLocation.lng));
			aMap.moveCamera(cUpdate);
		} else if (v.getId() == R.id.map_traffic_btn) {
			trafficMode = !trafficMode;
			aMap.setTrafficEnabled(trafficMode);
			// Each tap flips traffic display and swaps the button icon to match.
			setImageResByResId(R.id.map_traffic_btn, trafficMode ? R.drawable.icon_traffic_h : R.drawable.icon_traffic);
		}
	}

	private void init() {
		// The site features hide the keyword bar; otherwise a non-blank "keyword" extra is shown
		// in it.
		if (feature == Constants.POI_TYPE_SITE_DETAIL || feature == Constants.POI_TYPE_SITE_LIST) {
			hideViewId(R.id.navi_start_key_word_txt, true);
		} else if (StringUtils.isNotBlank(getIntentString("keyword"))) {
			addTextViewByIdAndStr(R.id.navi_start_key_word_txt, getIntentString("keyword"));
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		// The guard keeps map setup to a single run.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(1);
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// Markers are added only once the map reports it has loaded.
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
	}

	@Override
	public void onMapLoaded() {
		addMarkerOptions();
	}

	private void addMarkerOptions() {
		// With no POIs no markers are added and markers stays null, which onScrollChanged checks
		// before use.
		if (datas == null || datas.size() <= 0) {
			return;
		}
		ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
		for (int index = 0; index < datas.size(); index++) {
			final PoiItem each = datas.get(index);
			MarkerOptions marker = new MarkerOptions();
			boolean current = false;
			if (currentPosition == index) {
				current = true;
			}
			// A single POI gets a fixed icon; with several, each icon is a view built by
			// gpsIconFrom from its index and whether it is the selected one.
			marker.icon(datas.size() == 1 ? BitmapDescriptorFactory.fromResource(R.drawable.gps_single) : BitmapDescriptorFactory.fromView(gpsIconFrom(index, current)));
			marker.setFlat(true);
			marker.draggable(true);
			marker.perspective(true);
			marker.title(each.getTitle());
			marker.position(new LatLng(each.getLatLonPoint().getLatitude(), each.getLatLonPoint().getLongitude()));
			marker.snippet(each.getSnippet());
			markerOptions.add(marker);
		}
		markers = aMap.addMarkers(markerOptions, true);
		// Records the initially selected marker, so a tap on it opens its info window instead of
		// reselecting it.
		lastMarker = markers.get(currentPosition);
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
		// Pausing releases the location manager; activate creates a new one when the map calls it
		// again.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		TTSController.getInstance(this).destroy();
		// Unregisters this screen from the shared AMapNavi instance, which callBack registered it
		// with.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}

	/**
	 * 位置
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	/**
	 * Only this AMap overload acts on fixes; the Android Location callbacks above are empty.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			App.handleLocationCity(amapLocation);
			locationTime++;
			// With fixes at 1, 2, 3, 4 and so on, only the third broadcasts and calls
			// App.stopLocation.
			if (locationTime == 3) {
				ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_LOCATION_CHANGED, null);
				App.stopLocation();
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);

			// A manager is created only once per activate/deactivate cycle, asking for updates at
			// most every 2000 ms and 10 m.
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Clearing the reference lets the next activate call build a fresh manager.
		mAMapLocationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A tap on the selected marker shows its info window and consumes the event. A tap on any
		// other marker selects it, scrolling the cards to it, and returns false so the map also
		// applies its default handling.
		boolean consumed = true;
		if (marker.equals(lastMarker)) {
			marker.showInfoWindow();
		} else {
			markerTap(marker, true);
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Matching is by title, so when two POIs share a title the first one found wins.
	 */
	private void markerTap(Marker currentMarker, boolean click) {
		if (currentMarker.equals(lastMarker)) {
			return;
		}
		// With one POI the icon is the fixed single icon, and only lastMarker is updated.
		if (datas.size() > 1) {
			boolean exist = false;
			for (int i = 0; i < datas.size(); i++) {
				PoiItem each = datas.get(i);
				if (StringUtils.equals(each.getTitle(), currentMarker.getTitle())) {
					currentPosition = i;
					if (click) {
						mScrollView.smoothScrollTo(eachWidth * currentPosition, 0);
					}
					currentMarker.setIcon(BitmapDescriptorFactory.fromView(gpsIconFrom(i, true)));
					// The exist flag stops the loop once both the new and the old marker are
					// repainted. Example: with the old selection at index 0 and a tap on index 2,
					// i=0 unselects the old icon and sets exist, then i=2 selects the new one and
					// breaks.
					if (exist) {
						break;
					} else {
						exist = true;
					}
				}
				if (lastMarker != null && StringUtils.equals(lastMarker.getTitle(), each.getTitle())) {
					lastMarker.setIcon(BitmapDescriptorFactory.fromView(gpsIconFrom(i, false)));
					if (exist) {
						break;
					} else {
						exist = true;
					}
				}
			}
		}
		lastMarker = currentMarker;
	}

	private void animMove(int index) {
		// An index past the end leaves the camera where it is.
		if (datas == null || datas.size() - 1 < index) {
			return;
		}
		PoiItem item = datas.get(index);
		CameraUpdate cUpdate = CameraUpdateFactory.changeLatLng(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()));
		aMap.animateCamera(cUpdate);
	}

	@Override
	public View getInfoContents(final Marker marker) {
		return getInfoView(marker);
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		// Both adapter methods return the same custom view, built from the marker's title and
		// snippet.
		return getInfoView(marker);
	}

	/**
	 * 自定义view
	 */
	public View getInfoView(final Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.map_info_window, null);
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(marker.getTitle());
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(marker.getSnippet());
		// Only in the site list feature does tapping the window open the dealer, found by matching
		// the marker title to a POI and looking up its poiId.
		if (feature == Constants.POI_TYPE_SITE_LIST) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PoiItem p = null;
					for(PoiItem item : datas){
						if(StringUtils.equals(item.getTitle(), marker.getTitle())){
							p = item;
							break;
						}
					}
					if (p != null) {
						JSONObject site = AppService.getDealerById(p.getPoiId());
						open(SiteDT.class, "data", site);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onScrollChanged(int scrollStatus) {
		// On status 0 the offset is rounded half-up to the nearest card. Example: with eachWidth
		// 1080, an offset of 1700 gives 1.574 and card 2, and 1600 gives 1.481 and card 1. The
		// view then snaps there, moves the camera and selects the marker without scrolling again.
		if (scrollStatus == 0) {
			currentPosition = new BigDecimal(String.valueOf((lastScrollX / (eachWidth * 1.0f)))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
			mScrollView.smoothScrollTo(currentPosition * eachWidth, 0);
			animMove(currentPosition);
			Marker marker = null;
			if (markers != null) {
				marker = markers.get(currentPosition);
			}
			if (marker != null) {
				markerTap(marker, false);
			}
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		lastScrollX = l;
	}

	/**
	 * The site features check dealer favourites against the cached common list; other features ask
	 * poiIsFav directly.
	 */
	private boolean isFav(String pid) {
		if (feature == Constants.POI_TYPE_SITE_LIST || feature == Constants.POI_TYPE_SITE_DETAIL) {
			if (favDealerPois == null) {
				favDealerPois = AppService.getNaviByType(Constants.POI_TYPE_COMMON);
			}
			return AppService.isFavDealer(favDealerPois, pid);
		} else {
			return AppService.poiIsFav(pid);
		}
	}

	/**
	 * Builds one card per POI into the scroll view's inner layout, clearing any earlier cards
	 * first.
	 */
	private void setAdapter(List<PoiItem> datas) {
		if (datas != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.navi_start_horizontal_scrollview_layout);
			layout.removeAllViews();
			for (int i = 0; i < datas.size(); i++) {
				final PoiItem each = datas.get(i);
				View convertView = getLayoutInflater().inflate(R.layout.navi_aim_poi_cell, null);

				final LinearLayout contentLayout = ViewHolder.get(convertView, R.id.poi_layout);
				TextView titleTxt = ViewHolder.get(convertView, R.id.poi_title_txt);
				TextView addressTxt = ViewHolder.get(convertView, R.id.poi_address_txt);
				TextView distanceTxt = ViewHolder.get(convertView, R.id.poi_distance_txt);
				TextView driveTimeTxt = ViewHolder.get(convertView, R.id.poi_drive_time_txt);
				FrameLayout favLayout = ViewHolder.get(convertView, R.id.poi_fav_layout);
				FrameLayout naviLayout = ViewHolder.get(convertView, R.id.poi_navi_layout);
				final TextView favTxt = ViewHolder.get(convertView, R.id.poi_fav_txt);

				// The label follows the feature: home, company, or otherwise favourite.
				favTxt.setText(feature == Constants.POI_TYPE_HOME ? "家" : feature == Constants.POI_TYPE_COMPANY ? "公司" : "收藏");
				favTxt.setCompoundDrawablesWithIntrinsicBounds(isFav(each.getPoiId()) ? R.drawable.local_navi_fav_h : R.drawable.local_navi_fav, 0, 0, 0);

				titleTxt.setText(each.getTitle());
				addressTxt.setText(each.getSnippet());
				// Distance runs from the app-wide last location to the POI and drives both the
				// distance text and the estimated drive time.
				double distance = AppService.getDistance(App.gLocation.lat, App.gLocation.lng, each.getLatLonPoint().getLatitude(), each.getLatLonPoint().getLongitude());
				distanceTxt.setText(AppService.getShowDistance(distance));
				driveTimeTxt.setText(AppService.getCarTime(distance));

				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.poi_layout) {
							naviPoiTap(each);
						} else if (v.getId() == R.id.poi_fav_layout) {
							// The favourite is toggled with the feature as its type; for site
							// features the cached dealer list is reloaded so isFav sees the change
							// before the icon is redrawn.
							AppService.poiFavOrCancel(new PoiMode(each.getPoiId(), each.getTitle(), each.getSnippet(), each.getLatLonPoint().getLatitude(), each.getLatLonPoint().getLongitude(), feature));
							if (feature == Constants.POI_TYPE_SITE_DETAIL || feature == Constants.POI_TYPE_SITE_LIST) {
								favDealerPois = AppService.getNaviByType(Constants.POI_TYPE_COMMON);
							}
							favTxt.setCompoundDrawablesWithIntrinsicBounds(isFav(each.getPoiId()) ? R.drawable.local_navi_fav_h : R.drawable.local_navi_fav, 0, 0, 0);
						} else if (v.getId() == R.id.poi_navi_layout) {
							naviTap(each);
						}
					}
				};
				favLayout.setOnClickListener(listener);
				naviLayout.setOnClickListener(listener);
				contentLayout.setOnClickListener(listener);

				if (datas.size() > 1) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					// With several cards, 15 px side margins leave gaps between neighbouring
					// cards.
					params.setMargins(15, 0, 15, 0);
					contentLayout.setLayoutParams(params);
				}

				// Every card is exactly screen width, matching eachWidth, so the scroll snapping
				// lands on card edges.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceInfo.getScreenWidth(INSTANCE), FrameLayout.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(params);
				layout.addView(convertView);
			}
		}
	}

	private void naviTap(PoiItem p) {
		lastSelectedItem = p;
		if (popNavi == null) {
			// The popup is created once and reused for later taps.
			popNavi = new PopViewNavi(INSTANCE, this);
		}
		naviStartPoints.clear();
		naviEndPoints.clear();
		// Navigation starts from the app-wide last known location.
		naviStartPoints.add(new NaviLatLng(App.gLocation.lat, App.gLocation.lng));
		naviEndPoints.add(new NaviLatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()));
		popNavi.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void naviPoiTap(PoiItem p) {
		// feature 3 entries are dealers and open the dealer detail page
		if (feature == Constants.POI_TYPE_SITE_LIST) {
			JSONObject site = AppService.getDealerById(p.getPoiId());
			open(SiteDT.class, "data", site);
		}
	}

	@Override
	public void callBack(PopViewNavi.TypeEnum type) {
		if (type == PopViewNavi.TypeEnum.GaoDe) {
			// Registers this screen for route results, then starts a default drive calculation.
			// The dialog shown here is closed in onCalculateRouteSuccess or
			// onCalculateRouteFailure.
			AMapNavi.getInstance(this).setAMapNaviListener(this);
			AMapNavi.getInstance(this).calculateDriveRoute(naviStartPoints, naviEndPoints, null, AMapNavi.DrivingDefault);
			showDialog();
		} else {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("title", lastSelectedItem.getTitle());
			args.put("city", lastSelectedItem.getCityName());
			args.put("address", lastSelectedItem.getSnippet());
			// The Bluetooth choice opens NaviDeviceLT and any other non-GaoDe choice opens
			// NaviWiFiT, both given the stored item's title, city and address.
			open(type == PopViewNavi.TypeEnum.BLUETOOTH ? NaviDeviceLT.class : NaviWiFiT.class, args);
		}
	}

	/**
	 * Of the navigation callbacks, only the route calculation results do anything on this screen.
	 */
	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onStartNavi(int type) {

	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {

	}

	@Override
	public void onGetNavigationText(int type, String text) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onCalculateRouteSuccess() {
		closeDialog();
		Intent intent = new Intent(INSTANCE, NaviT.class);
		// REORDER_TO_FRONT brings an existing NaviT in the task to the front instead of stacking a
		// second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		openTransition();
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		closeDialog();
		// Shows the message "route planning failed".
		toast("路径规划失败!");
	}

	@Override
	public void onReCalculateRouteForYaw() {

	}

	@Override
	public void onReCalculateRouteForTrafficJam() {

	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {

	}

	@Override
	public void onNaviSetting() {

	}

	@Override
	public void onNaviCancel() {

	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {

	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {

	}

	@Override
	public void onNaviMapMode(int isLock) {

	}

	@Override
	public void onNaviTurnClick() {

	}

	@Override
	public void onNextRoadClick() {

	}

	@Override
	public void onScanViewButtonClick() {

	}

	@Override
	public void onLockMap(boolean isLock) {

	}

	@Override
	public void onArrivedWayPoint(int wayID) {

	}
}
