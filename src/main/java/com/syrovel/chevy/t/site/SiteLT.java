/*
 * Lists the dealers for one city and passes their map points to the navigation screen. onCreate
 * builds the title bar, an optional ad banner header and the adapter. onResume calls loadDatas,
 * whose task id 0 is handled first by doTask, which fetches the dealers and rebuilds pois, and
 * then by taskDone, which gives the rows to SiteAdapter and shows the count. Picking a new city
 * sets the title text, which doTask reads as the city to query, and then reloads. The datas field
 * only carries the list from doTask to taskDone.
 */
package com.syrovel.chevy.t.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SiteLT extends SiteTabT implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.navi_title_txt)
	private TextView titleTxt;
	@ViewInject(R.id.site_count_txt)
	private TextView siteCountTxt;
	@ViewInject(R.id.listview)
	private ListView listView;
	private SiteAdapter siteAdapter;
	/**
	 * True from loadDatas until taskDone for id 0, so returning to the screen while a load is
	 * running does not start a second one.
	 */
	private boolean taskRunning;
	private final int REQUEST_CODE_PICK_CITY = 300;
	/**
	 * Rebuilt on each load from the dealers that have a two-part location, and sent whole to
	 * NaviStartT by the right title button.
	 */
	private List<PoiItem> pois = new ArrayList<PoiItem>();
	/**
	 * Passed into getDealerByCity and read in getView by dealerid; a dealer with an entry gets
	 * that text as a colored prefix to its name.
	 */
	private Map<String, String> featureContainer = new HashMap<String, String>();
	private ArrayList<JSONObject> datas;

	@Override
	public String getPageName() {
		return "服务站列表页";
	}

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		showViewById(R.id.navi_right_layout);
		// The city from the launching intent wins; if it is missing or blank, the global city from
		// App is used.
		String city = StringUtils.isBlank(getIntentString("city")) ? App
				.getGCity() : getIntentString("city");
		titleTxt.setText(city);
		setBackgroundByResId(R.id.navi_title_img, R.drawable.navi_site_drop);
		setBackgroundByResId(R.id.navi_right_img, R.drawable.navi_site_map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_list);
		initNaviHeadView();
		if (AppService.haveAd4Type(Constants.AD_TYPE_DEALER)) {// 轮播
			View headView = getLayoutInflater().inflate(
					R.layout.ad_page_framelayout, null);
			int width = DeviceInfo.getScreenWidth(INSTANCE);
			// The banner height is 0.3125 of the screen width, a 16:5 box, so a screen 1080 pixels
			// wide gets a header 337 pixels tall.
			int height = (int) (width * 0.3125f);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					width, height);
			headView.setLayoutParams(layoutParams);
			ViewPager viewPager = (ViewPager) headView
					.findViewById(R.id.ad_viewpager);
			CirclePageIndicator indicator = (CirclePageIndicator) headView
					.findViewById(R.id.ad_indicator);
			// Registers the pager and indicator under the dealer ad type before adsSetup is called
			// with that same type.
			ads.put(Constants.AD_TYPE_DEALER, new AdMode(viewPager, indicator));
			adsSetup(Constants.AD_TYPE_DEALER);
			// The header shifts every list position by one, which onItemClick corrects.
			listView.addHeaderView(headView);
		}
		siteAdapter = new SiteAdapter(INSTANCE);
		listView.setAdapter(siteAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!taskRunning) {
			loadDatas();
		}
	}

	@Override
	@OnClick(value = R.id.navi_title_layout)
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.navi_title_layout) {
			// Passes the city in the title so the picker can show it; the answer comes back in
			// onActivityResult under REQUEST_CODE_PICK_CITY.
			open(CityLT.class, REQUEST_CODE_PICK_CITY, "city", titleTxt
					.getText().toString());
		}
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		Intent intent = new Intent(INSTANCE, NaviStartT.class);
		intent.putExtra("feature", Constants.POI_TYPE_SITE_LIST);
		// The cast relies on pois being an ArrayList, which is Serializable.
		intent.putExtra("datas", (Serializable) pois);
		startActivity(intent);
		openTransition();
	}

	private void loadDatas() {
		taskRunning = true;
		executeLocal(0, DEFAULT_TASK_TEXT);
	}

	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		if (taskId == 0) {
			// The city queried is whatever the title shows, so titleTxt must be set before
			// loadDatas runs.
			datas = (ArrayList<JSONObject>) AppService.getDealerByCity(
					titleTxt.getText().toString(), featureContainer);
			pois.clear();
			if (datas != null) {
				for (JSONObject data : datas) {
					// dealerlocation is read as longitude then latitude: for "116.40,39.90" the
					// point becomes latitude 39.90, longitude 116.40. Entries that are missing or
					// do not split into exactly two parts stay out of pois but still appear as
					// rows.
					String[] latlngs = StringUtils.split(data
							.optString("dealerlocation"), ",");
					if (latlngs != null && latlngs.length == 2) {
						// A part that is not a number makes Double.valueOf throw
						// NumberFormatException, which leaves doTask through its throws clause.
						double longitud = Double.valueOf(latlngs[0]);
						double latitud = Double.valueOf(latlngs[1]);
						PoiItem poiItem = new PoiItem(data
								.optString("dealerid"), new LatLonPoint(
								latitud, longitud), data
								.optString("dealername"), data
								.optString("dealeraddress"));
						pois.add(poiItem);
					}
				}
			}
		}
		return super.doTask(taskId, params);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		if (taskId == 0) {
			taskRunning = false;
			// The adapter keeps its own shallow copy, so clearing the field afterwards does not
			// empty the rows; a null result shows zero rows.
			siteAdapter.setup(datas);
			datas = null;
			siteCountTxt.setText(String.valueOf(siteAdapter.getCount()));
		}
	}

	@OnItemClick(R.id.listview)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the ad banner is ever added as a header, so one is subtracted: with the banner, the
		// first dealer row arrives as position 1 and reads item 0.
		if (listView.getHeaderViewsCount() != 0) {
			position -= 1;
		}
		open(SiteDT.class, "data", siteAdapter.getItem(position));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 is acted on; any other result, including a cancel, leaves the city
		// and the list as they are.
		if (resultCode == 200) {
			switch (requestCode) {
			case REQUEST_CODE_PICK_CITY:
				String city = data.getStringExtra("city");
				// Choosing the city already shown does nothing; otherwise the global city is
				// updated, the list reloads and ReceiverHandler is told that a city was picked.
				if (!StringUtils.equals(city, titleTxt.getText().toString())) {
					App.pickCity(city);
					titleTxt.setText(city);
					loadDatas();
					ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_CITY_PICKED, null);
				}
				break;
			}
		}
	}

	private class SiteAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Separate from the activity's datas field; setup replaces it with a clone, so the
		 * activity can drop its own reference.
		 */
		private ArrayList<JSONObject> datas;

		public SiteAdapter(Activity context) {
			mInflater = LayoutInflater.from(context);
		}

		@SuppressWarnings("unchecked")
		public void setup(ArrayList<JSONObject> datas) {
			this.datas = (datas == null) ? null
					: (ArrayList<JSONObject>) datas.clone();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// getView only gets here with data present, because getCount is 0 while datas is null.
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the name, address, rating, distance and badges below are set
			// on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.site_list_cell, null);
			}
			ImageView siteImageView = ViewHolder.get(convertView,
					R.id.site_image_view);
			TextView siteNameTxt = ViewHolder
					.get(convertView, R.id.site_name_txt);
			TextView siteAddressTxt = ViewHolder.get(convertView,
					R.id.site_address_txt);
			TextView typeTxt0 = ViewHolder.get(convertView, R.id.site_type_0_txt);
			TextView typeTxt1 = ViewHolder.get(convertView, R.id.site_type_1_txt);
			TextView typeTxt2 = ViewHolder.get(convertView, R.id.site_type_2_txt);
			TextView siteDistanceTxt = ViewHolder.get(convertView,
					R.id.site_distance_txt);
			RatingBar levelRatingBar = ViewHolder.get(convertView,
					R.id.site_level_bar);
			JSONObject data = (JSONObject) getItem(position);
			if (StringUtils.isNotBlank(data.optString("dealerpic"))) {
				imageLoader.displayImage(data.optString("dealerpic"),
						siteImageView); // 显示店铺图片
			}
			String feature = featureContainer.get(data.optString("dealerid"));
			// When a feature exists, it is wrapped in a font tag with color #fcbd32 and placed
			// before the plain name, which Html.fromHtml then renders.
			String name = feature == null ? data.optString("dealername")
					: String.format(
							"<font color=\"#fcbd32\">%s</font>%s",
							feature,
							data.optString("dealername"));
			siteNameTxt.setText(Html.fromHtml(name));// 显示店铺名称
			siteAddressTxt.setText(data.optString("dealeraddress"));// 显示店铺地址
			levelRatingBar.setRating(data.optInt("dealerstars"));// 显示店铺等级
			// A positive latitude is taken to mean a position is known; otherwise the distance
			// text is cleared, so a recycled row shows none.
			if (App.gLocation.lat > 0) {
				double distance = AppService.distanceFrom(data);
				siteDistanceTxt.setText(AppService.getShowDistance(distance));// 显示距离
			} else {
				siteDistanceTxt.setText("");
			}
			// Each of the three badges shows only when its flag is exactly 1; a missing key reads
			// as 0 through optInt and hides it.
			typeTxt0.setVisibility(data.optInt("dealerhudong") == 1 ? View.VISIBLE : View.GONE);
			typeTxt1.setVisibility(data.optInt("dealerquan") == 1 ? View.VISIBLE : View.GONE);
			typeTxt2.setVisibility(data.optInt("dealerchuxiao") == 1 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
