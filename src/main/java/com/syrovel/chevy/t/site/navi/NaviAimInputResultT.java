/*
 * Shows the POI results passed in the "datas" extra, each with its title, snippet and distance
 * from the global location, and forwards them to NaviStartT. A row tap or the right title button
 * calls nextStep, which sends the whole list with the chosen position and the incoming keyword and
 * feature.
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

import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ViewHolder;

import java.io.Serializable;
import java.util.List;

public class NaviAimInputResultT extends BaseT implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.listview)
	private ListView listView;
	private NaviAimAdapter adapter;
	private List<PoiItem> datas;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "目的地导航");
		showViewById(R.id.navi_right_layout);
		setImageResByResId(R.id.navi_right_img, R.drawable.navi_map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();
		// The launching intent must carry extras with a "datas" list of PoiItem; NaviAimInputT
		// supplies this from its search.
		datas = (List<PoiItem>) getIntent().getExtras().get("datas");
		adapter = new NaviAimAdapter(
				INSTANCE,
				R.layout.navi_aim_result_cell, datas);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The map button starts navigation as if the first result had been tapped.
		nextStep(0);
	}

	private void nextStep(int position) {
		Intent intent = new Intent(INSTANCE, NaviStartT.class);
		// The full list is passed rather than the chosen item alone, and "position" tells
		// NaviStartT which entry was picked.
		intent.putExtra("datas", (Serializable) datas);
		intent.putExtra("keyword", getIntentString("keyword"));
		intent.putExtra("feature", getIntentInt("feature"));
		intent.putExtra("position", position);
		startActivity(intent);
		openTransition();
	}

	@OnItemClick(R.id.listview)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		nextStep(position);
	}

	private class NaviAimAdapter extends ArrayAdapter<PoiItem> {
		private LayoutInflater mInflater;

		public NaviAimAdapter(Context context, int textViewResourceId,
				List<PoiItem> objects) {
			// The layout id given to ArrayAdapter only matters for its default view; getView below
			// inflates navi_aim_result_cell itself.
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.navi_aim_result_cell, null);
			}
			TextView titleTxt = ViewHolder.get(convertView,
					R.id.navi_result_title_txt);
			TextView addressTxt = ViewHolder.get(convertView,
					R.id.navi_result_address_txt);
			TextView distanceTxt = ViewHolder.get(convertView,
					R.id.navi_result_distance_txt);
			PoiItem data = getItem(position);
			titleTxt.setText(data.getTitle());
			addressTxt.setText(data.getSnippet());
			// The distance runs from App.gLocation to the result's point, is recomputed on every
			// bind and is formatted by AppService.getShowDistance.
			distanceTxt
					.setText(AppService.getShowDistance(AppService.getDistance(
							App.gLocation.lat,
							App.gLocation.lng,
							data.getLatLonPoint().getLatitude(),
							data.getLatLonPoint().getLongitude())));
			return convertView;
		}

	}
}
