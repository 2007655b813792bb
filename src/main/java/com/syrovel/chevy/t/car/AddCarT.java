/*
 * Screen that sends the entered frame number to HttpService.addCar. On success it stores the
 * returned car JSON under "mycar" in the App user info, then toasts and goes back. The save button
 * checks the input before starting doTask, and taskDone then turns the HttpResult into a failure
 * toast or the success path.
 */
package com.syrovel.chevy.t.car;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆 by its frame number. The car sent back is stored in the user info and the result is
 * 200, which MyCarT checks.
 */
public class AddCarT extends BaseT {

	@ViewInject(R.id.frame_number_et)
	private EditText frameNumberEt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "添加车辆");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car);
		initNaviHeadView();
	}

	@Override
	@OnClick(R.id.save_btn)
	public void onClick(View v) {
		super.onClick(v);
		// isBlank also rejects input that is only spaces, so the trimmed number sent in doTask is
		// never empty.
		if (StringUtils.isBlank(frameNumberEt.getText().toString())) {
			toast("请输入车架号");
		} else {
			hideKb();
			doTask();
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// The frame number is trimmed here, so spaces typed around it never reach the server.
		return HttpService.addCar(frameNumberEt.getText().toString().trim());
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// A null result counts as an access failure. A result that is not a success shows the
		// server's own returnMsg.
		if (result == null) {
			toast("访问失败，请稍后重试！");
		} else if (result.isSuccess()) {
			JSONObject user = App.getUserInfo();
			try {
				// payload is cast to String before parsing. If the JSON fails to parse, the
				// exception is only printed, and setResult(200), the toast and goBack still run.
				user.put("mycar", AppUtil.toJsonObject((String) result.payload));
				App.setUserInfo(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setResult(200);
			toast("添加成功");
			goBack();
		} else {
			toast(result.returnMsg);
		}
	}
}
