/*
 * Shows the car's traffic violation records in a list, under a header with the car's name, plate
 * and picture. onCreate builds the header, an empty-state footer and the adapter once. onResume
 * calls loadDatas each time the screen comes to the front, so returning from MyCarInfoT queries
 * again. loadDatas calls the inherited doTask() only when engine number, violation city and plate
 * number are all filled in. The doTask override requests violations for the car's city, and the
 * taskDone override parses the "violate" array into the adapter and toggles the footer.
 */
package com.syrovel.chevy.t.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BreakRuleLT extends BaseT {
	@ViewInject(R.id.root_view)
	private View rootView;
	private JSONArray datas;
	private BreakRuleAdapter breakRuleAdapter;
	private TextView noDatasTxt;
	@ViewInject(R.id.listview)
	private ListView listView;

	@Override
	public void goBack() {
		// With the fromSplash extra set, back opens IndexT instead of running the inherited
		// goBack.
		if (getIntentBoolean("fromSplash")) {
			open(IndexT.class, true);
		} else {
			super.goBack();
		}
	}

	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "违章查询");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		rootView.setBackgroundResource(R.color.bg_color);
		initNaviHeadView();
		View headMyCarLayout = getLayoutInflater().inflate(
				R.layout.my_car_info_layout, null);
		addTextViewByIdAndStr(headMyCarLayout, R.id.my_car_name_txt,
				App.getMyCarName());
		addTextViewByIdAndStr(headMyCarLayout, R.id.my_car_number_txt, StringUtils.isNotBlank(App.getMyCarNo())?App.getMyCarNo():"点击完善车辆信息");

		// Loading, empty-URI and failed states all fall back to the demo_car drawable, so the
		// header always has an image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.demo_car)
				.showImageForEmptyUri(R.drawable.demo_car)
				.showImageOnFail(R.drawable.demo_car).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		ImageView carImgView = (ImageView) headMyCarLayout
				.findViewById(R.id.my_car_imageview);
		imageLoader.displayImage(App.getMyCar().optString("pic"), carImgView,
				options);

		headMyCarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open(MyCarInfoT.class);
			}
		});
		// Header and footer are added before setAdapter, which older Android versions require for
		// these calls.
		listView.addHeaderView(headMyCarLayout);

		noDatasTxt = (TextView) getLayoutInflater().inflate(
				R.layout.no_datas_textview, null);
		noDatasTxt.setText("没有相关的违章记录");
		listView.addFooterView(noDatasTxt);

		breakRuleAdapter = new BreakRuleAdapter(INSTANCE);
		listView.setDivider(null);
		listView.setAdapter(breakRuleAdapter);
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		open(MyCarInfoT.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDatas();
	}

	private void loadDatas() {
		JSONObject mycar = App.getMyCar();
		if (StringUtils.isBlank(mycar.optString("engineno"))
				|| StringUtils.isBlank(mycar.optString("violationcity"))
				|| StringUtils.isBlank(mycar.optString("carnumber"))) {
			// Nothing is requested here, so the list keeps whatever the last successful query put
			// in it.
			toast("请完善违章查询信息");
		} else {
			doTask();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		String city = App.getMyCar().optString("violationcity");
		if (city == null) {
			city = "";
		}
		return HttpService.getCarviolation(city);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result != null) {
			if (result.isSuccess()) {
				// optJSONArray gives null when "violate" is missing or not an array; the length
				// check below counts that as no records.
				datas = AppUtil.toJsonObject((String) result.payload)
						.optJSONArray("violate");
				breakRuleAdapter.fillNewData(datas, false);
				// The message shows only while the list is empty, also after a later empty result.
				listView.removeFooterView(noDatasTxt);
				if (datas == null || datas.length() == 0) {
					listView.addFooterView(noDatasTxt);
				}
			} else {
				// A failure keeps the previous records and footer state; a null result is ignored
				// entirely.
				toast(result.returnMsg);
			}
		}
	}

	private class BreakRuleAdapter extends JsonArrayAdapter {
		private int cellPadding = 15;

		public BreakRuleAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.break_rule_list_cell, null);
			}

			// Bottom padding goes only to the last record. With 3 records, positions 0 and 1 get 0
			// and position 2 gets 15. getCount is this adapter's own count, without header or
			// footer.
			convertView.setPadding(cellPadding, cellPadding, cellPadding,
					position == getCount() - 1 ? cellPadding : 0);
			TextView rule = ViewHolder.get(convertView, R.id.rule_name_txt);
			TextView address = ViewHolder.get(convertView,
					R.id.rule_address_txt);
			TextView time = ViewHolder.get(convertView, R.id.rule_time_txt);
			TextView punish = ViewHolder.get(convertView, R.id.rule_punish_txt);
			TextView fakuan = ViewHolder
					.get(convertView, R.id.rule_fakuan_txt);

			JSONObject each = (JSONObject) getItem(position);
			rule.setText(each.optString("rule"));
			address.setText(String.format("地点:%s", each.optString("address")));
			time.setText(String.format("时间:%s",
					StringUtils.substring(each.optString("time"), 0, 10)));
			// "punish" is either "points,fine" or just the points
			String punishs = each.optString("punish");
			// split drops empty tokens. "3,200" gives 3 points and 200元, and "3" gives 3 points
			// and 0元. "" gives no tokens and takes the last branch, and three or more tokens show
			// the whole string as points.
			String[] punishParts = StringUtils.split(punishs, ",");
			if (punishParts.length == 2) {
				punish.setText(String.format("扣分:%s分", punishParts[0]));
				fakuan.setText(String.format("%s元", punishParts[1]));
			} else if(punishs.length() > 0){
				punish.setText(String.format("扣分:%s分", punishs));
				fakuan.setText(String.format("0元", punishs));
			} else {
				punish.setText(String.format("扣分:0分"));
				fakuan.setText(String.format("0元"));
			}

			return convertView;
		}
	}
}
