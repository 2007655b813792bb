/*
 * Shows one service station's details, built from the JSON object passed in the intent extra
 * "data". onCreate fills the header fields, rating, ads and distance, and places the station on
 * the map. It then starts one request that fetches ads first and the station's activity list
 * second. taskDone redraws the ads if new ones arrived and fills the activity list. Tapping the
 * map opens navigation to the station, and tapping an activity opens its detail screen.
 */
package com.syrovel.chevy.t.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.CircleImageView;
import com.syrovel.chevy.widgets.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SiteDT extends AdsT implements AdapterView.OnItemClickListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener {

	@ViewInject(R.id.mapview) private MapView mapView;
	@ViewInject(R.id.huodong_listview) private ListView huodongListView;
	private HuodongAdapter huodongAdapter;
	/**
	 * Set in doTask when the ad fetch succeeds, then read and cleared in taskDone so that initAd
	 * runs again with the new ads.
	 */
	private boolean needRefreshAd;
	private JSONObject data;
	private PoiMode dealerPoi;
	private AMap aMap;
	/**
	 * Holds at most the one station point, added only when "dealerlocation" splits into exactly
	 * two parts. When it is empty, no marker is drawn and map taps are ignored.
	 */
	private List<PoiItem> pois = new ArrayList<PoiItem>();
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_title_txt, "服务站信息");
		// onResume calls this method, so the label follows the current favourite state after
		// returning from another screen.
		addTextViewByIdAndStr(R.id.navi_right_txt, isFav() ? "取消收藏" : "收藏");
	}
	private boolean isFav(){
		List<PoiMode> favDealerPois = AppService.getNaviByType(Constants.POI_TYPE_COMMON);
		// Reads data, so this needs the "data" extra to have been parsed in onCreate first.
		return AppService.isFavDealer(favDealerPois, data.optString("dealerid"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_detail);
		
		data = AppUtil.toJsonObject(getIntentString("data"));
		
		mapView = (MapView) findViewById(R.id.mapview);
		// The MapView must get onCreate with the saved state before initAMap calls getMap. The
		// later lifecycle methods forward onResume, onPause, onSaveInstanceState and onDestroy the
		// same way.
		mapView.onCreate(savedInstanceState);
		
		// Must run before init, because init's fallback branch moves aMap's camera.
		initAMap();
		init();

		huodongAdapter = new HuodongAdapter(INSTANCE);
		huodongListView.setAdapter(huodongAdapter);
		
		doTask();
	}
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The favourite state is read back after the toggle instead of assumed, so the label and
		// toast show what was really stored.
		AppService.poiFavOrCancel(dealerPoi);
		boolean isFav = isFav();
		addTextViewByIdAndStr(R.id.navi_right_txt, isFav ? "取消收藏" : "收藏");
		toast(isFav ? "收藏成功" : "取消收藏成功");
	}
	private void init(){
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(R.id.site_name_txt, data.optString("dealername"));
		map.put(R.id.site_address_txt, data.optString("dealeraddress"));
		// For example, a "dealerreview" of 12 gives "12评价". A missing key gives "0评价".
		map.put(R.id.site_pingjia_count_txt, String.format("%d评价", data.optInt("dealerreview")));
		map.put(R.id.site_user_name_txt, data.optString("storemanagername"));
		
		addTextViewByIdAndStr(map);
		
		if(StringUtils.isNotBlank(data.optString("storemanagerpicurl"))){
			CircleImageView avatarImg = (CircleImageView) findViewById(R.id.site_user_avatar_img);
			imageLoader.displayImage(data.optString("storemanagerpicurl"), avatarImg);
		}
		
		RatingBar starBar = (RatingBar) findViewById(R.id.site_level_bar);
		// optInt drops any fraction, so a "dealerstars" value of 4.5 shows 4 stars.
		starBar.setRating(data.optInt("dealerstars"));
		
		initAd();
		
		// The order is longitude first, then latitude: "116.40,39.90" gives lng 116.40 and lat
		// 39.90. StringUtils.split drops empty tokens, so "116.40," yields one part and takes the
		// fallback branch. A part that is not a number makes Double.valueOf throw.
		String[] latLngs = StringUtils.split(data.optString("dealerlocation"), ",");
		double lng = 0, lat = 0;
		if(latLngs != null && latLngs.length == 2){
			lng = Double.valueOf(latLngs[0]);
			lat = Double.valueOf(latLngs[1]);
			double distance = AppService.getDistance(App.gLocation.lat, App.gLocation.lng, lat, lng);
			addTextViewByIdAndStr(R.id.site_distance_txt, AppService.getShowDistance(distance));
			addTextViewByIdAndStr(R.id.site_driver_time_txt, AppService.getCarTime(distance));
			PoiItem poi = new PoiItem(data.optString("dealerid"), new LatLonPoint(lat, lng), data.optString("dealername"), data.optString("dealeraddress"));
			pois.add(poi);
		}else{
			// Here lat and lng stay 0, so dealerPoi is stored at 0,0. The camera centres on the
			// user's location instead, and pois stays empty.
			addTextViewByIdAndStr(R.id.site_distance_txt, "坐标有问题");
			addTextViewByIdAndStr(R.id.site_driver_time_txt, "");
			CameraUpdate cUpdate = CameraUpdateFactory.newLatLng(new LatLng(App.gLocation.lat, App.gLocation.lng));
			aMap.moveCamera(cUpdate);
		}
		// dealerPoi is what the favourite toggle in onNaviRightClick stores or removes.
		dealerPoi = new PoiMode(data.optString("dealerid"), data.optString("dealername"), data.optString("dealeraddress"), lat, lng, Constants.POI_TYPE_SITE_DETAIL);
	}
	private void initAd() {
		String dealerId = data.optString("dealerid");
		
		boolean haveAdImg = AppService.haveAd4Type(Constants.AD_TYPE_DEALER_DT_IMAGE, dealerId);
		if(haveAdImg){
			ViewPager adPager = (ViewPager) findViewById(R.id.ad_viewpager);
			int width = DeviceInfo.getScreenWidth(INSTANCE);
			// The banner keeps a fixed aspect ratio: a 1080-pixel screen width gives 1080 ×
			// 0.25625 = 276.75, which is truncated to 276.
			int height = (int) (width * 0.25625f);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			adPager.setLayoutParams(params);
			CirclePageIndicator adIndicator = (CirclePageIndicator) findViewById(R.id.ad_indicator);
			ads.put(Constants.AD_TYPE_DEALER_DT_IMAGE, new AdMode(adPager, adIndicator));
			adsSetup(Constants.AD_TYPE_DEALER_DT_IMAGE, dealerId);
			showViewById(R.id.site_ad_image_layout);
		}else{
			hideViewId(R.id.site_ad_image_layout, true);
		}
		boolean haveAdTxt = AppService.haveAd4Type(Constants.AD_TYPE_DEALER_DT_LINE, dealerId);
		// The outer ad section shows if either kind of ad exists. The divider line is hidden when
		// there is only a text ad, and the whole section is hidden when there is neither.
		if(haveAdImg || haveAdTxt){
			showViewById(R.id.site_ads_layout);
		}
		if(haveAdTxt){
			if(!haveAdImg){
				hideViewId(R.id.site_ad_line_view, true);
			}
			showViewById(R.id.site_ad_layout);
			// Only the first text ad is shown, and a tap on site_ad_layout in onClick opens that
			// same first entry.
			addTextViewByIdAndStr(R.id.site_ad_name_txt, AppService.getAd4Type(Constants.AD_TYPE_DEALER_DT_LINE, dealerId).get(0).optString("title"));
		}else{
			hideViewId(R.id.site_ad_layout, true);
			if(!haveAdImg){
				hideViewId(R.id.site_ads_layout, true);
			}
		}
	}

	private void initAMap() {
		// The guard makes sure the listeners and UI settings are applied only once.
		if(aMap == null){
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setOnMapClickListener(this);
		}
	}
	
	@Override
	public void onMapLoaded() {
		addMarkerOptions();
	}
	private void addMarkerOptions(){
		// Only pois.get(0) becomes a marker, matching the single point that init adds.
		if(pois == null || pois.size() <= 0)return;
		ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
		PoiItem each = pois.get(0);
		MarkerOptions marker = new MarkerOptions();
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_single));
		marker.setFlat(true);
		marker.draggable(true);
		marker.perspective(true);
		marker.title(each.getTitle());
		marker.position(new LatLng(each.getLatLonPoint().getLatitude(), each.getLatLonPoint().getLongitude()));
		marker.snippet(each.getSnippet());
		markerOptions.add(marker);
		
		// The true argument asks the map to move to the added markers.
		aMap.addMarkers(markerOptions, true);
	}

	@Override
	public void onMapClick(LatLng latlng) {
		// Without a valid station point there is nothing to navigate to, so the tap is ignored.
		if(pois.size() == 0) return;
		Intent intent = new Intent(INSTANCE, NaviStartT.class);
		intent.putExtra("feature", Constants.POI_TYPE_SITE_DETAIL);
		// pois is an ArrayList, which is Serializable, so it can travel as an intent extra.
		intent.putExtra("datas", (Serializable)pois);
		startActivity(intent);
		openTransition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initNaviHeadView();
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
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	@OnClick({R.id.site_user_call_img, R.id.site_ad_layout})
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.site_user_call_img){
			String phone = data.optString("storemanagephone");
			// optString turns a JSON null into the text "null", so that text is skipped along with
			// blank numbers.
			if(StringUtils.isNotBlank(phone) && !"null".equals(phone)){
				tel(phone);
			}
		}else if(v.getId() == R.id.site_ad_layout){
			JSONObject ad = AppService.getAd4Type(Constants.AD_TYPE_DEALER_DT_LINE, data.optString("dealerid")).get(0);
			adTapHandle(ad, false);
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... args) throws Exception {
		if(flag == 0){
			String dealerId = data.optString("dealerid");
			// The ad fetch runs first, and its failure does not stop the activity request.
			// Successful ads are stored in App.gDatas under the dealer id, where initAd's
			// AppService lookups can find them.
			HttpResult adRes = HttpService.getChevyAd(AppService.getDeviceType(), dealerId, data.optString("cityname"));
			if (adRes != null && adRes.isSuccess()){
				needRefreshAd = true;
				App.gDatas.put(dealerId, AppUtil.toJsonArray((String) adRes.payload));
			}
			// This result is the one that taskDone receives.
			return HttpService.getDealerActivity(dealerId, data.optString("cityname"));
		}
		return super.doTask(flag, args);
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if(flag == 0){
			// Runs before the result checks, so fresh ads are shown even when the activity request
			// fails.
			if(needRefreshAd){
				needRefreshAd = false;
				initAd();
			}
			if(result == null){
				toast("访问失败，请稍后重试！");
			}else if(result.isSuccess()){
				JSONArray huodongDatas = AppUtil.toJsonArray((String) result.payload);
				// An empty list leaves the activity section hidden.
				if(huodongDatas.length() > 0){
					showViewById(R.id.site_huodong_title_txt);
					huodongListView.setVisibility(View.VISIBLE);
					huodongAdapter.fillNewData(huodongDatas, false);
					// Sizes the list to fit all of its rows after the new data is set.
					AndroidUtil.setListViewHeight(huodongListView);
				}
			}else{
				toast(result.returnMsg);
			}
		}
	}
	
	private class HuodongAdapter extends JsonArrayAdapter {

		public HuodongAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A recycled row is reused, and only a null convertView is inflated.
				convertView = mInflater.inflate(R.layout.site_detail_huodong_list_cell, null);
			}
			ImageView imageView = ViewHolder.get(convertView, R.id.site_huodong_imageview);
			TextView titleTxt = ViewHolder.get(convertView, R.id.site_huodong_title_txt);
			TextView dateTxt = ViewHolder.get(convertView, R.id.site_huodong_date_txt);
			
			JSONObject each = (JSONObject) getItem(position);
			// The image is loaded only when the item has a non-blank thumbnail address.
			if(StringUtils.isNotBlank(each.optString("appthumbnail"))){
				SiteDT.this.imageLoader.displayImage(each.optString("appthumbnail"), imageView);
			}
			titleTxt.setText(each.optString("title"));
			dateTxt.setText(AppService.getHuodongDate(each));
			return convertView;
		}
		
	}

	@Override
	@OnItemClick(R.id.huodong_listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped activity's JSON item to HuodongDT under "data".
		open(HuodongDT.class, "data", huodongAdapter.getItem(position));
	}
	
}
