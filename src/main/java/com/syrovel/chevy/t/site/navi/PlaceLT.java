/*
 * Searches for places matching the intent's "title" near the current location and lists them with
 * their distances. doSearchQuery starts an asynchronous POI search, and onPoiSearched fills datas
 * and the list from the result. Results belonging to an earlier query are ignored. Tapping a row,
 * or the map button in the header, opens NaviStartT with the whole result list and the chosen
 * index, which is 0 for the map button.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ViewHolder;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 地点列表
 */
public class PlaceLT extends BaseT implements AdapterView.OnItemClickListener,PoiSearch.OnPoiSearchListener{
	@ViewInject(R.id.listview)
	private ListView listView;
	private PoiSearch poiSearch;
	private NaviAimAdapter adapter;
	private List<PoiItem> datas;
	/**
	 * Kept so that onPoiSearched can tell whether a result belongs to the latest search.
	 */
	private PoiSearch.Query query;
	
	@Override
	protected void initNaviHeadView(){
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, getIntentString("title"));
		showViewById(R.id.navi_right_layout);
		setImageResByResId(R.id.navi_right_img, R.drawable.navi_map);
	}
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The map button always starts from index 0 of the result list.
		nextStep(0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_place_list);
		initNaviHeadView();
		// The label prefixes the title with "处"; the number of places is shown separately in
		// place_count_txt once results arrive.
		addTextViewByIdAndStr(R.id.place_type_txt, String.format("处%s", getIntentString("title")));
		doSearchQuery();
	}
	
	private void nextStep(int position){
		Intent intent = new Intent(INSTANCE, NaviStartT.class);
		// The whole list is sent, and the position extra selects which entry is the starting
		// choice.
		intent.putExtra("datas", (Serializable) datas);
		intent.putExtra("keyword", getIntentString("title"));
		intent.putExtra("position", position);
		startActivity(intent);
		openTransition();
	}
	
	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		showDialog();
		// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query = new PoiSearch.Query(getIntentString("title"), getIntentString("title"), StringUtils.isNotBlank(App.gLocation.city)?App.gLocation.city:"上海");
		// 不限制优惠和团购
		query.setLimitDiscount(false);
		query.setLimitGroupbuy(false);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		// Results are limited to a radius of 10000 around the latitude and longitude in
		// App.gLocation.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(App.gLocation.lat, App.gLocation.lng), 10000, true));
		// The progress dialog shown above is closed in onPoiSearched when the callback arrives.
		poiSearch.searchPOIAsyn();
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail item, int rCode) {}
	
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// 此处注意，先判断是否为本次查询返回的结果,防止断网过程中连续点击查询按钮导致排队等待的查询结果返回
		closeDialog();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				// A result from an older query falls through silently, with no toast and no change
				// to the list.
				if (result.getQuery().equals(query)) {
					datas = result.getPois();
					List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
					if (datas != null && datas.size() > 0) {// 如果poiitems不为空
						addTextViewByIdAndStr(R.id.place_count_txt, String.valueOf(datas.size()));
						// A new adapter is created for each successful result, backed by the datas
						// list itself.
						adapter = new NaviAimAdapter(INSTANCE, R.layout.navi_aim_result_cell, datas);
						listView.setAdapter(adapter);
					}else if (suggestionCities != null && suggestionCities.size() > 0) {
						toast("没有搜索到相关数据");
					}else {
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
	
	private class NaviAimAdapter extends ArrayAdapter<PoiItem>{
		private LayoutInflater mInflater;
		public NaviAimAdapter(Context context, int resource, List<PoiItem> datas) {
			super(context, resource, datas);
			mInflater = LayoutInflater.from(context);
		}
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView ==	null) {
                convertView = mInflater.inflate(R.layout.navi_aim_result_cell, null);
            }
            TextView titleTxt = ViewHolder.get(convertView, R.id.navi_result_title_txt);
            TextView addressTxt = ViewHolder.get(convertView, R.id.navi_result_address_txt);
            TextView distanceTxt = ViewHolder.get(convertView, R.id.navi_result_distance_txt);
        		PoiItem each = getItem(position);
        		titleTxt.setText(each.getTitle());
        		addressTxt.setText(each.getSnippet());
        		// The distance is computed at bind time from App.gLocation, so it follows the
        		// location held when the row is drawn.
        		distanceTxt.setText(AppService.getShowDistance(AppService.getDistance(App.gLocation.lat, 
        				App.gLocation.lng, each.getLatLonPoint().getLatitude(), 
        				each.getLatLonPoint().getLongitude())));
            return convertView;
        }
	}
	@Override
	@OnItemClick({R.id.listview})
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
		nextStep(position);
	}
}
