/*
 * Shows a grid of indicator-light icons and, when one is tapped, slides up a scrollable detail
 * image for it. refresLight fills the adapter once in onCreate, and each name is turned into an
 * image resource through AppUtil.getResourceId. onItemClick highlights the tapped cell, derives
 * the detail image name, resets the scroll and slides the detail layout in. The close button
 * slides it out and hides it.
 */
package com.syrovel.chevy.t.car;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class IndicatorLightT extends BaseT implements AdapterView.OnItemClickListener {
	private GridView lightGridView;
	private IndicatorLightAdapter lightAdapter;
	private ImageView detailView;
	private FrameLayout detailLayout;
	private ScrollView detailScroll;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt,"指示灯查询");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_indicator_light);
		initNaviHeadView();
		detailLayout = (FrameLayout) findViewById(R.id.detail_layout);
		detailView = (ImageView) findViewById(R.id.detail_img);
		detailScroll = (ScrollView) findViewById(R.id.detail_scroll);
		lightAdapter = new IndicatorLightAdapter(this);
		lightGridView = (GridView) findViewById(R.id.light_grid);
		lightGridView.setAdapter(lightAdapter);
		lightGridView.setOnItemClickListener(this);

		refresLight();
	}

	@OnClick(R.id.close_btn)
	public void onClick(View v) {
		super.onClick(v);
		// Only close_btn hides the detail; the selected cell stays highlighted until another one
		// is tapped.
		if(v.getId() == R.id.close_btn){
			hiddenAnimation();
			detailLayout.setVisibility(View.GONE);
		}
	}

	private void refresLight() {
		List<String> list = new ArrayList<String>();
		// i runs from 1 to 33, so there are 33 cells named icon_1 to icon_33 and no icon_0.
		for (int i = 1; i < 34; i++) {
			list.add(String.format("icon_%d", i));
		}
		lightAdapter.setup(list);
	}

	public class IndicatorLightAdapter extends BaseAdapter {
		private List<String> lightList;
		/**
		 * -1 matches no position, so no cell is highlighted until the first tap.
		 */
		private int selectedPosition = -1;
		protected LayoutInflater mInflater;

		public IndicatorLightAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setup(List<String> lightList) {
			this.lightList = lightList;
			notifyDataSetChanged();
		}

		public void selected(int selectedPosition) {
			this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.my_car_indicator_light_cell, null);
			}

			LinearLayout bgLayout = ViewHolder.get(convertView,
					R.id.bg_layout);
			ImageView iconImg = ViewHolder.get(convertView,R.id.icon_img);

			// Both cases set the background explicitly because a recycled cell keeps the
			// background of the position it last showed.
			bgLayout.setBackgroundResource(position == selectedPosition ? R.drawable.light_yellow_bg : R.drawable.light_blue_bg);
			iconImg.setImageResource(AppUtil.getResourceId((String)getItem(position)));

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// Returns "" before setup has run; getCount is 0 then, so the grid asks for no items.
			return lightList != null ? lightList.get(position) : "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return lightList != null ? lightList.size() : 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			lightAdapter.selected(position);
			// icon_N maps to the detail image zhishideng_0N
			String detailImgName = ((String) lightAdapter.getItem(position)).replace("icon_", "zhishideng_0");
			detailView.setImageResource(AppUtil.getResourceId(detailImgName));

			// Resets the scroll so a newly chosen detail starts at the top, not at the previous
			// offset.
			detailScroll.scrollTo(0, 0);
			detailLayout.setVisibility(View.VISIBLE);
			showAnimation();
	}

	private void showAnimation() {
		startAnimation(getWindowManager().getDefaultDisplay().getHeight(),detailLayout.getPaddingTop());
	}

	private void hiddenAnimation() {
		startAnimation(detailLayout.getPaddingTop(),getWindowManager().getDefaultDisplay().getHeight());
	}

	/**
	 * Moves only vertically, over 300 ms. Show runs from the screen height up to the layout's top
	 * padding, and hide runs the other way.
	 */
	private void startAnimation(int fromYDelta, int toYDelta) {
		Animation am = new TranslateAnimation(0, 0, fromYDelta, toYDelta);

		am.setDuration(300);
		detailLayout.setAnimation(am);
		am.start();
	}

}
