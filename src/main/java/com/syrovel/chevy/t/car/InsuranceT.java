/*
 * Shows the car's header plus either its insurance and annual-inspection details with day
 * countdowns, or, if any of four fields is blank, a prompt to add them. init gathers
 * view-id-to-text pairs in one map and applies them all at its end through addTextViewByIdAndStr.
 * Both click targets open MyCarInfoT with request code 300. A result of 200 for that code runs
 * init again, so edited car data is shown.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class InsuranceT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "保险年检");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_insurance);
		initNaviHeadView();
		init();

	}

	@OnClick({ R.id.set_goal_txt, R.id.insurance_add_layout })
	public void onClick(View v) {
		super.onClick(v);
		open(MyCarInfoT.class, 300);
	}

	private void init() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(R.id.my_car_name_txt, App.getMyCarName());
		map.put(R.id.my_car_number_txt, App.getMyCarNo());

		JSONObject mycar = App.getMyCar();

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.demo_car)
				.showImageForEmptyUri(R.drawable.demo_car)
				.showImageOnFail(R.drawable.demo_car).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		ImageView carImgView = (ImageView) findViewById(R.id.my_car_imageview);
		imageLoader.displayImage(mycar.optString("pic"), carImgView, options);

		String expireDate = mycar.optString("insuranceExpireDate");
		String insurancecompany = mycar.optString("insurancecompany");
		String insuranceorder = mycar.optString("insuranceorder");
		String yearlycheckdate = mycar.optString("yearlycheckdate");
		// All four values must be non-blank; one missing field shows the add prompt instead of
		// partial data.
		boolean haveInsuranceData = (StringUtils.isNotBlank(expireDate)
				&& StringUtils.isNotBlank(insurancecompany)
				&& StringUtils.isNotBlank(insuranceorder) && StringUtils
					.isNotBlank(yearlycheckdate));
		if (haveInsuranceData) {
			showViewById(R.id.insurance_info_layout);
			hideViewId(R.id.insurance_add_layout, true);
			showViewById(R.id.insurance_hint_title_txt);
			showViewById(R.id.insurance_hint_layout);
			showViewById(R.id.insurance_hint_line);
			showViewById(R.id.insurance_year_check_hint_layout);

			map.put(R.id.insurance_company_txt, insurancecompany);
			map.put(R.id.insurance_year_check_end_day_txt,
					yearlycheckdate);
			map.put(R.id.insurance_order_txt, insuranceorder);
			map.put(R.id.insurance_end_date_txt, String.format("%s 保险到期",
					expireDate));
			// days left until expiry; the progress bar shows the elapsed part of a year
			int day = (int) ((DateUtil
					.parseToLong(expireDate) - System.currentTimeMillis()) / 86400000L);
			// The division truncates toward zero: 10.5 days left gives 10, and an expiry less than
			// a day ago gives 0, which takes the else branch and fills the bar. Only a full day or
			// more past counts as expired, showing 0 with the bar full at 365.
			if (day < 0) {
				day = 365;
				map.put(R.id.insurance_end_day_txt,"0");
			} else {
				map.put(R.id.insurance_end_day_txt,String.format("%d", day));
				// The text keeps the real count but the bar is capped: 100 days left shows "100"
				// with progress 265, and 400 days shows "400" with progress 0.
				day = Math.min(day, 365);
				day = 365 - day;
			}

			ProgressBar proBar = ((ProgressBar) findViewById(R.id.insurance_end_day_horizontal_progress));
			proBar.setMax(365);
			proBar.setProgress(day);

			map.put(R.id.insurance_year_check_hint_end_date_txt,
					String.format("%s 年检到期", yearlycheckdate));
			// Same calculation as above, reusing day, for the annual-inspection date.
			day = (int) ((DateUtil
					.parseToLong(yearlycheckdate) - System.currentTimeMillis()) / 86400000L);
			if (day < 0) {
				day = 365;
				map.put(R.id.insurance_year_check_hint_end_day_txt,"0");
			} else {
				map.put(R.id.insurance_year_check_hint_end_day_txt,String.format("%d", day));
				day = Math.min(day, 365);
				day = 365 - day;
			}
			ProgressBar yearCheckProBar = ((ProgressBar) findViewById(R.id.insurance_year_check_hint_end_day_horizontal_progress));
			yearCheckProBar.setMax(365);
			yearCheckProBar.setProgress(day);

		} else {
			showViewById(R.id.insurance_add_layout);
			// Both branches set all of these views, so running init again after an edit switches
			// the layout either way.
			hideViewId(R.id.insurance_info_layout, false);
			hideViewId(R.id.insurance_hint_title_txt, true);
			hideViewId(R.id.insurance_hint_layout, true);
			hideViewId(R.id.insurance_hint_line, true);
			hideViewId(R.id.insurance_year_check_hint_layout, true);
		}

		addTextViewByIdAndStr(map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 300 && resultCode == 200) {
			init();
		}
	}

}
