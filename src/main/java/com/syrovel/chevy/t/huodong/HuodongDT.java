/*
 * Shows one event in detail. The screen holds an image pager, title, date and address, and a
 * collapsible description whose images open a zoom view and whose phone numbers become tel links.
 * It also has a sign-up section driven by the event's flags and dates, and a map marker placed by
 * a POI search on the address. onCreate fills everything from the "data" extra, starts the POI
 * search, then asks the server for the latest event. taskDone swaps in the fresh JSON and redraws
 * the sign-up section. A found POI supplies the distance, drive time and marker, and is kept so a
 * map tap can open navigation. Sign-up and login screens are opened with request 300, and a 200
 * result triggers a reload.
 */
package com.syrovel.chevy.t.huodong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.MapT;
import com.syrovel.chevy.t.adapter.ImagePageAdapter;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.sub.PhotoZoomPagerT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.LinkMovementMethodExt;
import com.syrovel.chevy.util.MessageSpan;
import com.syrovel.chevy.util.TextViewImageUtil;
import com.syrovel.chevy.widgets.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class HuodongDT extends MapT implements PoiSearch.OnPoiSearchListener, AMap.OnMapClickListener {

	/**
	 * Starts as the event JSON from the "data" extra. taskDone replaces it with the server's first
	 * array element, and the share params read whichever is current.
	 */
	private JSONObject data;
	
	@ViewInject(R.id.huodong_info_txt)
	private TextView infoTxt;
	/**
	 * Starts false, so the description is first collapsed; tapping the title block or the text
	 * flips it.
	 */
	private boolean infoExpandMode;
	
	@ViewInject(R.id.ad_viewpager)
	private ViewPager adViewPager;
	@ViewInject(R.id.ad_indicator)
	private CirclePageIndicator adPageIndicator;
	
	@ViewInject(R.id.mapview)
	private MapView mapView;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	/**
	 * Filled by onPoiSearched; map taps do nothing while it is empty.
	 */
	private List<PoiItem> pois = new ArrayList<PoiItem>();
	
	private AMap aMap; //高德地图
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "活动详情");
		showViewById(R.id.navi_right_layout);
		setBackgroundByResId(R.id.navi_right_img, R.drawable.navi_share);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_detail);
		rootView = findViewById(R.id.root_view);
		initNaviHeadView();
		data = AppUtil.toJsonObject(getIntentString("data"));
		// The MapView gets its onCreate call before initAMap reads its map. The lifecycle
		// overrides below forward the matching calls the same way.
		mapView.onCreate(savedInstanceState);
		initAMap();
		init();
		// Refreshes the event right after the views are filled from the extra; the reply is
		// handled in taskDone.
		doTask();
	}

	@Override
	public void goBack() {
		// When the screen was started with fromSplash true, back opens IndexT instead of returning
		// to the previous screen.
		if (getIntentBoolean("fromSplash")){
			open(IndexT.class, true);
		} else {
			super.goBack();
		}
	}
	
	private void init() {
		
		// Both start hidden. The pager is shown only with at least one image, and the indicator
		// only with two or more; one image gives a visible pager with no indicator.
		adViewPager.setVisibility(View.GONE);
		adPageIndicator.setVisibility(View.GONE);
		ImagePageAdapter pagerAdapter = new ImagePageAdapter(this, data.optString("appimgpath"));
		pagerAdapter.setClickable(false);
		if (pagerAdapter.getCount() > 0){
			adViewPager.setVisibility(View.VISIBLE);
			adViewPager.setAdapter(pagerAdapter);
			adPageIndicator.setViewPager(adViewPager);
			if(pagerAdapter.getCount() > 1){
				adPageIndicator.setVisibility(View.VISIBLE);
			}
		}
		
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(R.id.huodong_title_txt, data.optString("title"));
		map.put(R.id.huodong_date_txt, AppService.getHuodongDate(data));
		map.put(R.id.huodong_address_txt, data.optString("paddress"));
		// Cleared here and filled once the POI search finds the address.
		map.put(R.id.huodong_distance_txt, "");
		map.put(R.id.huodong_driver_time_txt, "");
		addTextViewByIdAndStr(map);
		
		initInfoTxt();
		updateBaomingInfo();
		searchAddress();
		
	}

	private void initInfoTxt() {
		// The text is unescaped twice, by StringEscapeUtils and then AppService.htmlEntityDecode,
		// before Html.fromHtml parses it.
		String info = AppService.htmlEntityDecode(
				StringEscapeUtils.unescapeHtml(data.optString("activityinfo"))
		);
		// Matches either a 1 followed by 10 more digits, or 7 to 8 digits with an optional part in
		// front. That part may hold a "+" code of 2 to 4 digits and an area number, optionally in
		// brackets and optionally followed by a hyphen.
		Pattern p = Pattern.compile("1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}");
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Tapping an ImageSpan sends what 200 with a MessageSpan holding the spans at that
				// spot. Each ImageSpan opens PhotoZoomPagerT with its source at index 0.
				if (msg.what == 200){
					MessageSpan ms = (MessageSpan) msg.obj;
					Object[] spans = (Object[]) ms.getObj();
					for(Object span : spans){
						if (span instanceof ImageSpan){
							Intent intent = new Intent(INSTANCE, PhotoZoomPagerT.class);
							intent.putExtra("data", ((ImageSpan)span).getSource());
							intent.putExtra("selectedIndex", 0);
							startActivity(intent);
						}
					}
				}
			}
		};
		infoTxt.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
		infoTxt.setText(Html.fromHtml(
				info,
				new TextViewImageUtil(infoTxt, info).iamgeGetter, null));
		// Runs after setText, because setText would replace the link spans that Linkify adds to
		// the current text.
		Linkify.addLinks(infoTxt, p, "tel://", null, null);
		infoExpandChange();
		
	}
	
	private void infoExpandChange(){
		// Expanded clears the line limit and the ellipsis. Collapsed shows at most two lines
		// ending in an ellipsis.
		if (infoExpandMode){
	  		infoTxt.setSingleLine(false);
			infoTxt.setEllipsize(null);
	  	} else {
	  		infoTxt.setMaxLines(2);
	  		infoTxt.setEllipsize(TextUtils.TruncateAt.END);
	  	}
	}
	
	private void searchAddress() {
		// Uses the address as the keyword with no category, limited to the event's cityname. The
		// result arrives asynchronously in onPoiSearched.
		query = new PoiSearch.Query(data.optString("paddress"), "", data.optString("cityname"));
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 展示活动报名相关信息
	 */
	private void updateBaomingInfo() {
		
		// 是否开启活动报名
		hideViewId(R.id.huodong_baoming_layout, true);
		// The section stays hidden unless isregistration is 1. An enrolled user sees the finished
		// text whatever the dates.
		if (1 == data.optInt("isregistration")){
			
			// 是否已报名
			boolean isenrolled;
			if (1 == data.optInt("isenrolled")){
				isenrolled = true;
			} else {
				isenrolled = false;
			}
			if (isenrolled){
				hideViewId(R.id.huodong_baoming_btn, true);
				showViewById(R.id.huodong_baoming_finish_txt);
				showViewById(R.id.huodong_baoming_layout);
			}
			
			// 判断报名时间
			String baomingBegin = data.optString("activityexpbegin");
			String baomingEnd = data.optString("activityexpend");
			long ts = System.currentTimeMillis();
			long endTs = DateUtil.dateTimeParseToLong(baomingEnd);
			// The window is open only strictly between begin and end. While it is open, a user who
			// is not enrolled sees the button in place of the finished text. Outside the window, a
			// user who is not enrolled sees nothing.
			if (DateUtil.dateTimeParseToLong(baomingBegin) < ts
				&& endTs > ts){
				if (!isenrolled){
					showViewById(R.id.huodong_baoming_layout);
					showViewById(R.id.huodong_baoming_btn);
					hideViewId(R.id.huodong_baoming_finish_txt, true);
				}
				// Counts whole days left, rounded down. For example, 30 hours left gives 1 and the
				// text "1天", while under 24 hours gives 0 and the "今天" text.
				int day = (int)((endTs - ts) / (1000 * 60 * 60 * 24));
				if (day == 0){
					addTextViewByIdAndStr(R.id.huodong_baoming_end_days_txt, "今天");
				} else {
					addTextViewByIdAndStr(R.id.huodong_baoming_end_days_txt, String.format("%d天", day));
				}
			}
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initAMap() {
		// Set up only on the first call: zoom buttons are turned off and map taps go to
		// onMapClick.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setOnMapClickListener(this);
		}
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
		
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only code 0 with a result whose query equals the current one is used, so a reply to an
		// older query is dropped. Only the first POI's coordinates are taken, paired with the
		// event's id, title and address.
		if(rCode == 0){
            if(result != null && result.getQuery() != null){
                if(result.getQuery().equals(query)){
                    List<PoiItem> poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0){
                        PoiItem firstPoi = poiItems.get(0);
                        PoiItem huodongPoi = new PoiItem(data.optString("activityid"), firstPoi.getLatLonPoint(), data.optString("title"), data.optString("paddress"));
                        pois.add(huodongPoi);
                        
                        // Measures from App.gLocation to the found point, then fills the blank
                        // distance and drive-time views.
                        double distance = AppService.getDistance(App.gLocation.lat, App.gLocation.lng,
                        		huodongPoi.getLatLonPoint().getLatitude(), huodongPoi.getLatLonPoint().getLongitude());
                        addTextViewByIdAndStr(R.id.huodong_distance_txt, AppService.getShowDistance(distance));
                        addTextViewByIdAndStr(R.id.huodong_driver_time_txt, AppService.getCarTime(distance));
                        
                        addMarkerOptions(huodongPoi);
                    }
                }
            }
        }
		
	}
	
	private void addMarkerOptions(PoiItem poi) {
		ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
		MarkerOptions marker = new MarkerOptions();
		// A single marker with the gps_single icon, titled with the event and placed at the POI's
		// coordinates.
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_single));
		marker.setFlat(true);
		marker.draggable(true);
		marker.perspective(true);
		marker.title(poi.getTitle());
		marker.position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
		marker.snippet(poi.getSnippet());
		markerOptions.add(marker);
		aMap.addMarkers(markerOptions, true);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Passes the kept POIs to NaviStartT as the Serializable extra "datas".
		if (pois.size() != 0){
			Intent intent = new Intent(INSTANCE, NaviStartT.class);
			intent.putExtra("datas", (Serializable)pois);
			startActivity(intent);
			openTransition();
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
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The right header button carries the share icon set in initNaviHeadView.
		pickShare();
	}
	
	@Override
	protected WechatMoments.ShareParams getWechatMomentsShareParams() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.title = data.optString("title");
        // The share text is the description as displayed, without HTML markup. imageUrl is set
        // only when appthumbnail is not blank, and the same holds in the Wechat builder below.
        sp.text = infoTxt.getText().toString();
        sp.url = data.optString("sharelink");
        if (StringUtils.isNotBlank(data.optString("appthumbnail"))){
        	sp.imageUrl = data.optString("appthumbnail"); 
        }
        sp.shareType = Platform.SHARE_WEBPAGE;
        return sp;
	}

	@Override
	protected Wechat.ShareParams getWechatShareParams() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = data.optString("title");
		sp.text = infoTxt.getText().toString();
		sp.url = data.optString("sharelink");
		if (StringUtils.isNotBlank(data.optString("appthumbnail"))){
			sp.imageUrl = data.optString("appthumbnail"); 
		}
		sp.shareType = Platform.SHARE_WEBPAGE;
		return sp;
	}

	@Override
	protected SinaWeibo.ShareParams getSinaShareParams() {
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Weibo gets only the title and share link joined by a space; for example, title "A" and
        // link L gives "A L".
        sp.text = String.format("%s %s", 
        		data.optString("title"),
        		data.optString("sharelink")
        );
        return sp;
	}
	
	@Override
	@OnClick({
		R.id.huodong_title_info_layout,
		R.id.huodong_info_txt,
		R.id.huodong_baoming_btn,
		R.id.dealer_0_btn,
		R.id.dealer_1_btn
	})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.huodong_title_info_layout:
		case R.id.huodong_info_txt:
			// Both the title block and the description flip the same collapsed or expanded mode.
			infoExpandMode = !infoExpandMode;
			infoExpandChange();
			break;
		case R.id.huodong_baoming_btn:
			// Both screens use request 300; onActivityResult reloads the event if either returns
			// result 200.
			if (isLogin()){
				open(HuodongBaomingT.class, 300, "data", data);
			} else {
				open(LoginT.class,  300);
			}
			break;
		case R.id.dealer_0_btn:
		case R.id.dealer_1_btn:
			Map<String, Object> args = new HashMap<String, Object>();
			// Unlike the picker opened from the sign-up screen, pickMode is false here and no
			// request code is passed, so no result is handled.
			args.put("pickMode", false);
			args.put("data", data);
			open(HuodongDealerT.class, args);
			break;
		default:
			break;
		}
	}
	
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		if (flag == 0){
			// Requests the event by activityid together with the city from App.getGCity().
			return HttpService.getActivity(data.optString("activityid"), App.getGCity());
		}
		return super.doTask(flag, params);
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (flag == 0){
			if (result == null){
				toast("访问失败，请稍后重试！");
			} else {
				if (result.isSuccess()){
					// The payload is a JSON array string, and only its first element is used.
					// After replacing data, only the sign-up section is redrawn; the other views
					// keep the values set in init.
					JSONArray datas = AppUtil.toJsonArray((String) result.payload);
					if (datas.length() > 0){
						data = datas.optJSONObject(0);
						updateBaomingInfo();
					}
				} else {
					toast(result.returnMsg);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		if (result == 200){
			switch (request) {
			case 300:
				// Reloads the event so the sign-up section reflects the new enrollment.
				doTask();
				break;
			default:
				break;
			}
		}
	}
	
}
