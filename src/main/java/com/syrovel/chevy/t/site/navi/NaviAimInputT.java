/*
 * Lets the user type a place name and runs an AMap POI search for it in the global city. The
 * search button shows only while the text is not blank; a tap calls search, whose async answer
 * arrives in onPoiSearched. Found results open NaviAimInputResultT. If there are none but the
 * service suggests other cities, those are listed here, and tapping one repeats the search there
 * with the same text. The incoming "feature" extra is passed on unchanged.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ViewHolder;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NaviAimInputT extends BaseT implements TextWatcher,
		PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.navi_search_edittext)
	private EditText searchEt;
	private CityAdapter cityAdapter;
	private PoiSearch poiSearch;
	/**
	 * Holds the latest query; onPoiSearched drops any result whose query differs, so an older,
	 * slower answer cannot replace a newer one.
	 */
	private PoiSearch.Query query;
	@ViewInject(R.id.listview)
	private ListView listview;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "目的地导航");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();
		findViewById(R.id.root_view).setBackgroundResource(R.color.bg_color);
		showViewById(R.id.search_bar_layout);
		searchEt.setHint("请输入地址");
		searchEt.addTextChangedListener(this);
		// Runs once at start so the button is hidden while the box is empty.
		searchBtn();
	}

	@Override
	@OnClick(value = { R.id.navi_search_txt })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navi_search_txt:
			hideKb();
			// The first search uses the global city; other cities come only from the suggestion
			// list.
			search(App.getGCity());
			break;
		}
	}

	private void search(String city) {
		String keyword = searchEt.getText().toString();
		// The dialog opened here is closed at the start of onPoiSearched, whatever the result
		// code.
		showDialog();
		query = new PoiSearch.Query(keyword, "", city);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only afterTextChanged does work; the other two watcher methods are empty.
		searchBtn();
	}

	private void searchBtn() {
		String text = searchEt.getText().toString();
		if (StringUtils.isNotBlank(text)) {
			showViewById(R.id.navi_search_txt);
		} else {
			hideViewId(R.id.navi_search_txt, true);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		closeDialog();
		// 0 is the success code; 27 and 32 get their own messages, and any other code is logged
		// with its value.
		if (rCode == 0) {
			if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
				// A stale result is dropped silently, with no toast.
				if (poiResult.getQuery().equals(query)) {// 是否是同一条
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字附近的城市
					// Found POIs take priority over suggested cities; the typed keyword is sent on
					// so the later screens have it.
					if (poiItems != null && poiItems.size() > 0) {
						Intent intent = new Intent(INSTANCE,
								NaviAimInputResultT.class);
						intent.putExtra("datas", (Serializable) poiItems);
						intent.putExtra("feature", getIntentInt("feature"));
						intent.putExtra("keyword", searchEt.getText()
								.toString());
						startActivity(intent);
						openTransition();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						cityAdapter = new CityAdapter(INSTANCE,
								R.layout.signle_txt_selection_cell, suggestionCities);
						listview.setAdapter(cityAdapter);
					} else {
						toast("没有搜索到相关数据");
					}
				}
			} else {
				toast("没有搜索到相关数据");
			}
		} else if (rCode == 27) {
			toast("搜索失败,请检查网络连接");
		} else if (rCode == 32) {
			ALog.e("key验证无效");
			toast("搜索失败");
		} else {
			toast("搜索失败");
			ALog.e("未知错误，请稍后重试!错误码为:" + rCode);
		}
	}

	@OnItemClick(R.id.listview)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// cityAdapter is set only when suggestions are shown, so list taps arrive only after that;
		// the city name becomes the new search city and the typed text is reused.
		SuggestionCity city = cityAdapter.getItem(position);
		search(city.getCityName());
	}
	
	private class CityAdapter extends ArrayAdapter<SuggestionCity> {
		public CityAdapter(Context context, int resource,
				List<SuggestionCity> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.signle_txt_selection_cell, null);
			}
			TextView nameTxt = ViewHolder
					.get(convertView, R.id.name_txt);
			ImageView arrowImg = ViewHolder
					.get(convertView, R.id.selected_img);
			SuggestionCity city = getItem(position);
			// A city named A with 3 suggestions shows as "A (3)".
			nameTxt.setText(String.format("%s (%d)", city.getCityName(), city.getSuggestionNum()));
			arrowImg.setImageResource(R.drawable.right_arrow);
			arrowImg.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
}
