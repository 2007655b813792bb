/*
 * Shows a news list split into four tabs, and caches each tab's items in App.gZixunCache under the
 * tab index as a string. Picking a tab runs tabChanged, then loadDatas, which shows the cached
 * array or starts a request. doTask answers that request with HttpService.getChevynews(flag).
 * taskDone stores the reply under its flag, saves the whole cache to shared preferences and shows
 * the data again. Pull-to-refresh and returning from the detail or favourites screens with result
 * 200 fetch the current tab again.
 */
package com.syrovel.chevy.t.zixun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.CirclePageIndicator;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZixunLT extends AdsT {
	
	/**
	 * The position in this array is the tab index, which is also the cache key and the request
	 * flag (0–3).
	 */
	private final int[] tabIds = new int[] { R.id.tab_0_txt, R.id.tab_1_txt, R.id.tab_2_txt, R.id.tab_3_txt };
	
	@ViewInject(R.id.refresh_listview)private PullToRefreshListView refreshListView;
	private ListView mListView;
	
	private ZixunAdapter zixunAdapter;
	
	private int selectedIndex;
	private JSONObject selectedData;
	
	
	
	/**
	 * Index of the selected tab. It starts at 0, so onCreate opens on the first tab.
	 */
	private int type;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "资讯");
		showViewById(R.id.navi_right_layout);
		setBackgroundByResId(R.id.navi_right_img, R.drawable.star);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_list);
		initNaviHeadView();
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadTask(true);
			}
		});
		
		mListView = refreshListView.getRefreshableView();
		
		// Add Ad
		if (AppService.haveAd4Type(Constants.AD_TYPE_ZIXUN)) mListView.addHeaderView(getAdView());
		
		zixunAdapter = new ZixunAdapter(INSTANCE);
		// The adapter is set after the optional ad header, since older ListView versions reject
		// addHeaderView once an adapter is attached.
		mListView.setAdapter(zixunAdapter);
		
		for (int i = 0; i < tabIds.length; i++) {
			// Each tab sends its clicks to onClick. onClick passes every clicked id to tabChanged,
			// and an id that matches no tab deselects all tabs while type keeps its value.
			addClickListener(new int[]{ tabIds[i] });
		}
		// This must run after the adapter exists, because loadDatas fills zixunAdapter.
		tabChanged(tabIds[type]);
	}
	
	@Override
	public void goBack() {
		// When the screen was opened with the "fromSplash" extra, going back opens IndexT instead
		// of the default back behaviour.
		if (getIntentBoolean("fromSplash")) {
			open(IndexT.class, true);
		} else {
			super.goBack();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		tabChanged(v.getId());
	}
	
	private void tabChanged(int selectedId) {
		for (int i = 0; i < tabIds.length; i++) {
			TextView tabTxt = (TextView) findViewById(tabIds[i]);
			boolean isSelected = tabIds[i] == selectedId;
			tabTxt.setSelected(isSelected);
			if (isSelected) type = i;
		}
		loadDatas();
	}
	
	private void loadTask(boolean refresh) {
		// The flag is the tab asked for, so its reply is kept under that tab even if another is
		// picked meanwhile.
		executeWeb(type, refresh ? null : "请稍等...");
	}
	
	/**
	 * Fills the adapter first (with null when the tab has no cache) and only then starts a
	 * blocking load. For example, tab 2 reads the key "2".
	 */
	private void loadDatas() {
		if (App.gZixunCache == null) {
			App.gZixunCache = new HashMap<>();
		}
		JSONArray datas = (JSONArray) App.gZixunCache.get(String.valueOf(type));
		zixunAdapter.fillNewData(datas, false);
		if (datas == null)  {
			loadTask(false);
		}
	}
	
	
	public View getAdView() {
		View zixunAdView = getLayoutInflater().inflate(R.layout.ad_page_framelayout, null);
		int width = DeviceInfo.getScreenWidth(INSTANCE);
		// The header height is a fixed fraction of the screen width, e.g. 1080 px wide gives (int)
		// 337.5 = 337 px.
		int height = (int) (0.3125f * width);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
		
		zixunAdView.setLayoutParams(params);
		ViewPager adPager = (ViewPager) zixunAdView.findViewById(R.id.ad_viewpager);
		CirclePageIndicator adIndicator = (CirclePageIndicator) zixunAdView.findViewById(R.id.ad_indicator);
		// The pager is registered under the news ad type before adsSetup, which looks it up by
		// that type.
		ads.put(Constants.AD_TYPE_ZIXUN, new AdMode(adPager, adIndicator));
		adsSetup(Constants.AD_TYPE_ZIXUN);
		return zixunAdView;
	} 
	
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		if (isLogin()) {
			open(ZixunFavT.class, 301);
		} else {
			open(LoginT.class);
		}
	}
	
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Non-negative flags are tab indexes and fetch that tab's news. Other flags go to the
		// superclass.
		return flag >= 0 ? HttpService.getChevynews(flag) : super.doTask(flag, params);
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		switch (flag) {
		case 0: case 1: case 2: case 3:
			refreshListView.onRefreshComplete();
			// A null result shows a toast and returns before super.taskDone is reached.
			if (result == null) {
				toast("访问失败，请稍后重试！");
				return;
			}
			if (result.isSuccess()) {
				JSONArray datas = AppUtil.toJsonArray((String) result.payload);
				zixunAdapter.fillNewData(datas, false);
				// The reply is stored under the flag, not type, so it lands in the tab that asked
				// for it.
				App.gZixunCache.put(String.valueOf(flag), datas);
				try { 
					// The whole cache is written as JSON. If that runs out of memory, the data
					// stays only in memory.
					App.setSp("SP_ZIXUN_CACHE", AppUtil.toJsonObject(App.gZixunCache).toString());
				} catch (java.lang.OutOfMemoryError e) {}
				// Shows the current tab from the cache. If the user switched tabs while waiting
				// and that tab has no cache, this starts its load.
				loadDatas();
			}
			break;
		}
		super.taskDone(flag, result);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result 200 from either the favourites screen (301) or the detail screen (300) reloads
		// the current tab with the wait dialog.
		if (resultCode == 200) {
			if (requestCode == 301) {
				loadTask(false);
			} else if (requestCode == 300) {
				loadTask(false);
			}
		}
	}
	
	private class ZixunAdapter extends JsonArrayAdapter {
		
		public ZixunAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) convertView = mInflater.inflate(R.layout.zixun_list_cell, null);
			TextView category = (TextView) ViewHolder.get(convertView, R.id.zixun_category_txt);
			TextView date = (TextView) ViewHolder.get(convertView, R.id.zixun_date_txt);
			TextView title = (TextView) ViewHolder.get(convertView, R.id.zixun_title_txt);
			ImageView image = (ImageView) ViewHolder.get(convertView, R.id.zixun_image);
			
			final JSONObject each = (JSONObject) getItem(position);
			// catagory is 1-based, so 1 picks element 0 and the field must be present and at least
			// 1.
			category.setText(Constants.ZIXUN_CATEGORY[each.optInt("catagory")-1]);
			// cdate is in seconds and becomes milliseconds, e.g. 1500000000 becomes 1500000000000.
			date.setText(DateUtil.formatDate(each.optLong("cdate")*1000L));
			title.setText(each.optString("title"));
			// Clears a recycled row's old picture so it doesn't show while the new one loads.
			image.setImageBitmap(null);
			imageLoader.displayImage(each.optString("appthumbnail"), image);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedIndex = position;
					selectedData = each;
					// The detail screen gets this row's JSON and is opened with request code 300,
					// which onActivityResult checks.
					open(ZixunDT.class, 300, "data", each);
				}
			});
			return convertView;
		}
		
	}

}
