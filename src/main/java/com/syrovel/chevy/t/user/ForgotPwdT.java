/*
 * Password recovery screen. onClick checks the mobile number locally and then starts the BaseT
 * task. The task runs doTask(int, Object...), which calls forgetPwd, and hands the result to
 * taskDone, which shows a toast and closes the screen on success.
 */
package com.syrovel.chevy.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;

import org.apache.commons.lang.StringUtils;

/**
 * 忘记密码
 */
public class ForgotPwdT extends BaseT {

	@ViewInject(R.id.forgot_mobile_edit)
	private EditText mobileEt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		hideViewId(R.id.navi_left_img, true);
		addTextViewByIdAndStr(R.id.navi_left_txt, "\u53d6\u6d88");
		addTextViewByIdAndStr(R.id.navi_title_txt, "\u627e\u56de\u5bc6\u7801");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pwd);
		initNaviHeadView();
	}

	@Override
	@OnClick({ R.id.btn_confirm })
	public void onClick(View v) {
		super.onClick(v);
		String mobile = mobileEt.getText().toString();
		// Blank input is reported first. An accepted number is exactly 11 characters and starts
		// with '1', so a 10-character entry fails the length test and gets the second toast.
		if (StringUtils.isBlank(mobile))
			toast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
		else if (!(mobile.length() == 11 && "1".equals(mobile.substring(0, 1))))
			toast("\u8bf7\u8f93\u5165\u6b63\u786e\u5f97\u624b\u673a\u53f7\u7801");
		else {
			hideKb();
			//网络请求去找回
			doTask();
		}
	}
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Reads the mobile from the field at request time and passes forgetPwd's result straight
		// back for taskDone.
		return HttpService.forgetPwd(mobileEt.getText().toString());
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		// null means the request produced no result. On success a toast is shown and the screen
		// returns to the previous one; otherwise the server's returnMsg is shown.
		if (result == null)
			toast("\u8bbf\u95ee\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
		else if (result.isSuccess()){
			toast("\u65b0\u7684\u5bc6\u7801\u5df2\u7ecf\u53d1\u9001\u5230\u4f60\u7684\u624b\u673a\u91cc,\u8bf7\u6ce8\u610f\u67e5\u6536");
			goBack();
		} else
			toast(result.returnMsg);
	}
}
