/*
 * Lets a user sign up for an event by entering a name and mobile number, picking a dealer and
 * submitting. onCreate parses the event JSON from the "data" extra and shows its title, date and
 * address. It also prefills the name and mobile fields from the stored user info. Taps on those
 * fields open DialogInput, whose answer comes back through refreshInput. A dealer tap opens
 * HuodongDealerT in pick mode, and the chosen dealer returns through onActivityResult. Submit
 * checks every field, then runs the base task; the flag 0 branch sends the sign-up and taskDone
 * handles the reply.
 */
package com.syrovel.chevy.t.huodong;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import com.syrovel.chevy.t.dialog.DialogInput;
import com.syrovel.chevy.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 活动报名
 */
public class HuodongBaomingT extends BaseT implements DialogInput.InputCallBackListener {

	/**
	 * Request code 300 tags the dealer picker's activity result. Codes 301 and 302 are passed to
	 * DialogInput and come back as the flag in refreshInput, telling which field to fill.
	 */
	private final int REQUEST_CODE_PICK_DEALER = 300;
	private final int REQUEST_CODE_INPUT_USERNAME = 301;
	private final int REQUEST_CODE_INPUT_MOBILE = 302;
	
	@ViewInject(R.id.huodong_baoming_username_txt)
	private TextView usernameTxt;
	@ViewInject(R.id.huodong_baoming_phone_txt)
	private TextView mobileTxt;
	@ViewInject(R.id.huodong_baoming_dealer_txt)
	private TextView dealerTxt;
	
	/**
	 * data is the event JSON; its activityid is sent on submit. dealer stays null until one is
	 * picked, and submit is refused while it is null.
	 */
	private JSONObject data;
	private JSONObject dealer;
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt,  "提交报名");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_baoming);
		initNaviHeadView();
		// Must run before init(), which reads the title, date and address from data.
		data = AppUtil.toJsonObject(getIntentString("data"));
		init();
	}

	private void init() {
		
		Map<Integer, String> map = new HashMap<Integer, String>();
		map.put(R.id.huodong_title_txt, data.optString("title"));
		map.put(R.id.huodong_date_txt, AppService.getHuodongDate(data));
		map.put(R.id.huodong_address_txt, data.optString("paddress"));
		addTextViewByIdAndStr(map);
		
		JSONObject user = App.getUserInfo();
		// Only non-blank profile values are copied, so a field keeps its layout text when the user
		// has no name or mobile on file.
		if (StringUtils.isNotBlank(user.optString("fullname"))){
			usernameTxt.setText(user.optString("fullname"));
		}
		if (StringUtils.isNotBlank(user.optString("mobile"))){
			mobileTxt.setText(user.optString("mobile"));
		}
		
	}


	@Override
	@OnClick({
		R.id.huodong_baoming_username_txt,
		R.id.huodong_baoming_phone_txt,
		R.id.huodong_baoming_dealer_txt,
		R.id.huodong_baoming_submit_btn
	})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.huodong_baoming_dealer_txt:
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("pickMode", true);
			args.put("data", data);
			args.put("dealer", dealer);
			// The event and the current selection are passed along. The picked dealer comes back
			// in onActivityResult under request code 300.
			open(HuodongDealerT.class, REQUEST_CODE_PICK_DEALER, args);
			break;
		case R.id.huodong_baoming_username_txt:
			// The dialog opens with the field's current text and reports the edited value to
			// refreshInput with flag 301.
			DialogInput userNameInput = new DialogInput(
					INSTANCE, this, "请输入", "您的姓名", InputType.TYPE_CLASS_TEXT, REQUEST_CODE_INPUT_USERNAME, usernameTxt.getText().toString());
			userNameInput.show();
			break;
		case R.id.huodong_baoming_phone_txt:
			DialogInput mobileInput = new DialogInput(
					INSTANCE,
					this,
					"请输入",
					"移动电话",
					InputType.TYPE_CLASS_PHONE,
					REQUEST_CODE_INPUT_MOBILE,
					mobileTxt.getText().toString());
			mobileInput.show();
			break;
		case R.id.huodong_baoming_submit_btn:
			// Checks run in order: name not blank, mobile not blank, mobile exactly 11 characters,
			// dealer picked. The first failing check shows its toast and stops. For example, a
			// 10-character mobile passes the blank check but fails the length check. Only the
			// length is tested, not the characters themselves.
			if (StringUtils.isNotBlank(usernameTxt.getText().toString())){
				if (StringUtils.isNotBlank(mobileTxt.getText().toString())){
					if (mobileTxt.getText().toString().length() == 11){
						if (dealer != null){
							
							doTask();
							
						} else {
							toast("请选择报名经销商");
						}
					} else {
						toast("请输入正确的移动电话");
					}
				} else {
					toast("请输入移动电话");
				}
			} else {
				toast("请输入您的姓名");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void refreshInput(int flag, String result) {
		if (flag == REQUEST_CODE_INPUT_USERNAME){
			usernameTxt.setText(result);
		} else if (flag == REQUEST_CODE_INPUT_MOBILE){
			mobileTxt.setText(result);
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		// Only result code 200 is handled; any other code leaves the current dealer unchanged.
		if (result == 200){
			switch (request) {
			case REQUEST_CODE_PICK_DEALER:
				// Replaces any earlier choice. The dealer's "name" is shown here, and its "id" is
				// sent on submit.
				dealer = AppUtil.toJsonObject(intent.getStringExtra("dealer"));
				dealerTxt.setText(dealer.optString("name"));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Flag 0 is the sign-up request and reads dealer, which the submit checks guarantee is
		// set.
		if (flag != 0) return super.doTask(flag, params);
		// Sends the event id, dealer id, entered name and mobile, and the current time formatted
		// by DateUtil.formatDate.
		return HttpService.baomingActivity(
				data.optString("activityid"),
				dealer.optString("id"),
				usernameTxt.getText().toString(),
				mobileTxt.getText().toString(),
				DateUtil.formatDate(System.currentTimeMillis()));
		
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (flag != 0) return;
		// A null result gets a generic retry toast, while a failed result shows the server's
		// returnMsg.
		if (result == null){
			toast("访问失败，请稍后重试！");
		} else {
			if (result.isSuccess()){
				
				toast("报名成功");
				// Result 200 is set before closing; HuodongDT treats 200 on request 300 as the cue
				// to reload the event.
				setResult(200);
				goBack();
				
			} else {
				toast(result.returnMsg);
			}
		}
	}

}
