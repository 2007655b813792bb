/*
 * Shows a rescue screen with the current location, the nearby dealer count and the car's insurance
 * details. Taps lead to the camera screen, the dealer list, navigation or car-info editing. init
 * fills the texts and shows one of each pair of layouts, based on App.gLocation and
 * App.getMyCar(). It runs in onCreate and again when MyCarInfoT returns result 200 for request
 * 300, so edited insurance data shows at once.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.site.SiteLT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class RescueT extends BaseT {
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "事故救援");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_car_rescue);
		initNaviHeadView();
		init();
	}
	@Override
	@OnClick({2131231005, 2131231006, 2131230981, 2131231002, 2131231001})
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.rescue_camera_layout)
			open(RescueCarmeraT.class);
		else if(v.getId() == R.id.rescue_phone_layout)
			open(RescueSiteLT.class);
		else if(v.getId() == R.id.insurance_add_layout)
			open(MyCarInfoT.class, 300);
		else if(v.getId() == R.id.rescue_dealer_layout){
			if(App.gLocation.lat > 0)
				open(SiteLT.class, "city", App.gLocation.city);
		} else if(v.getId() == R.id.resuce_location_txt){
			if(App.gLocation.lat > 0)
				open(NaviIndexT.class);
		}
			
	}
	private void init(){
		Map<Integer, String> map = new HashMap<Integer, String>();
		// Location texts are added to the map only when a location is known; otherwise the
		// no-location text replaces the location layout.
		if(App.gLocation.lat > 0){
			map.put(R.id.resuce_location_txt, String.format("%s(附近)", App.gLocation.address));
			map.put(R.id.resuce_near_dealer_count_txt, String.format("%d", AppService.getDealerCountByCity(App.gLocation.city)));
			showViewById(R.id.resuce_location_layout);
			hideViewId(R.id.resuce_no_location_txt, true);
		} else{
			showViewById(R.id.resuce_no_location_txt);
			hideViewId(R.id.resuce_location_layout, false);
		}
			
		
		JSONObject mycar = App.getMyCar();
		String expireDate = mycar.optString("insuranceExpireDate");//保险过期时间
		String insurancecompany = mycar.optString("insurancecompany");//保险公司
		String insuranceorder = mycar.optString("insuranceorder");//保险单号
		String yearlycheckdate = mycar.optString("yearlycheckdate");//年检过期时间
		boolean haveInsuranceData;
		// The insurance block is shown only when all four fields are non-blank; if any one is
		// blank, the add layout is shown instead, and tapping it opens MyCarInfoT with request
		// 300.
		if(StringUtils.isNotBlank(expireDate) && StringUtils.isNotBlank(insurancecompany)
				&& StringUtils.isNotBlank(insuranceorder) && StringUtils.isNotBlank(yearlycheckdate))
			haveInsuranceData = true;
		else
			haveInsuranceData = false;
		if(haveInsuranceData){
			showViewById(R.id.insurance_info_layout);
			hideViewId(R.id.insurance_add_layout, true);
			map.put(R.id.insurance_company_txt, insurancecompany);
			map.put(R.id.insurance_year_check_end_day_txt, yearlycheckdate);
			map.put(R.id.insurance_order_txt, insuranceorder);
		}else{
			showViewById(R.id.insurance_add_layout);
			hideViewId(R.id.insurance_info_layout, false);
		}
		// One call sets every collected text, so views whose keys were not added keep their
		// previous text.
		addTextViewByIdAndStr(map);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-running init reads the car again, so insurance data saved in MyCarInfoT replaces the
		// add layout.
		if(requestCode == 300 && resultCode == 200)
			init();
	}
}
