/*
 * Form for adding an entry through HttpService.addBespeak, showing the car's details, a dealer and
 * a date. The dealer starts as the user's dealerid and can be changed through DealerPickT; a
 * result 200 for request 300 replaces it. The date starts as tomorrow and is changed through
 * PopViewDate, whose dateChanged writes it back. Save checks the date and the dealer, then doTask
 * sends the request. On success the dealer is stored as the user's maintaindealerid, result 200 is
 * set and the screen closes.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.dialog.PopViewDate;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueAddT extends BaseT implements PopViewDate.DateWheelPopupChangedListener {
	@ViewInject(R.id.root_view)
	private View rootView;
	@ViewInject(R.id.yuyue_date_txt)
	private TextView dateTxt;
	@ViewInject(R.id.yuyue_dealer_txt)
	private TextView dealerTxt;
	private JSONObject dealer;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "添加预约");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_add);
		initNaviHeadView();
		init();
	}
	private void init(){
		Map<Integer, String> map = new HashMap<Integer, String>();
		JSONObject mycar = App.getMyCar();
		map.put(R.id.yuyue_car_txt, mycar.optString("carseriescnname"));
		map.put(R.id.yuyue_car_frame_number_txt, mycar.optString("framenumber"));
		map.put(R.id.yuyue_car_no_txt, mycar.optString("carnumber"));
		super.addTextViewByIdAndStr(map);
		
		// If the lookup returns an empty object, the name shows blank and save refuses with a
		// toast, because dealer.length() counts keys.
		dealer = AppService.getDealerById(App.getUserInfo().optString("dealerid"));
		dealerTxt.setText(dealer.optString("dealername"));
		
		Calendar cal = Calendar.getInstance();
		// The default is one day after today, the earliest date that save accepts.
		cal.add(Calendar.DATE, 1);
		dateTxt.setText(DateUtil.formatZhDate(cal.getTimeInMillis()));
	}
	@OnClick({R.id.yuyue_dealer_txt, R.id.yuyue_date_txt, R.id.save_btn})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.yuyue_dealer_txt:
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("city", App.getGCity());
			args.put("dealer", dealer);
			open(DealerPickT.class, REQUEST_CODE_PICK_DEALER, args);
			break;
		case R.id.yuyue_date_txt:
			 PopViewDate datePop = new PopViewDate(INSTANCE, this, getDate(), true);
			 datePop.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.save_btn:
			if(StringUtils.isBlank(getDate()))
				toast("请选择预约时间");
			else{
				long ts = DateUtil.parseToLong(getDate());
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				// Tomorrow's date is formatted and parsed the same way as the chosen one, so
				// choosing tomorrow passes and choosing today fails.
				if(ts < DateUtil.parseToLong(DateUtil.DATE_FORMAT.format(cal.getTime())))
					toast("预约时间无效");
				else if (dealer.length() == 0) {
					toast("请选择预约服务站");
				} else {
					doTask();
				}
			}
			break;
		default:
			break;
		}
	}
	private String getDate(){
		// Turns the displayed Chinese date back into dash form: Y年M月D日 becomes Y-M-D, the form
		// that save parses and addBespeak receives.
		return dateTxt.getText().toString().replace("年", "-").replace("月", "-").replace("日", "");
	}
	final private int REQUEST_CODE_PICK_DEALER = 300;
	@Override
	public void dateChanged(String date) {
		dateTxt.setText(DateUtil.format2ZhDate(date));
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return HttpService.addBespeak(0, dealer.optString("dealerid"), getDate());
	}
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if(result == null)
			toast("访问失败，请稍后重试！");
		else if(result.isSuccess()){
			try {
				JSONObject user = App.getUserInfo();
				// If the update throws JSONException, the stored user info is left unchanged, but
				// the success toast and the close still happen.
				user.put("maintaindealerid", dealer.optString("dealerid"));
				App.setUserInfo(user);
			} catch (JSONException e) {}
			toast("添加成功");
			setResult(200);
			goBack();
		} else{
			toast(result.returnMsg);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 200){
			switch (requestCode) {
			case REQUEST_CODE_PICK_DEALER:
				// Only a result 200 gets here, so a cancelled pick keeps the previous dealer.
				dealer = AppUtil.toJsonObject(data.getStringExtra("dealer"));
				dealerTxt.setText(dealer.optString("dealername"));
				break;
			default:
				break;
			}
		}
	}
}
