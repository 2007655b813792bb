/*
 * First registration step: the user enters a mobile number, requests a code, ticks the privacy box
 * and presses next. doTask first checks that the number is not registered and only then requests a
 * verification code. taskDone stores the returned JSON in mobileValidRes and starts a 60-second
 * resend countdown. The next button compares the typed code with the stored verifycode on the
 * device, then opens UserEditT with request 300; a 200 result from it closes this screen too.
 */
package com.syrovel.chevy.t.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegT extends BaseT {

	@ViewInject(R.id.reg_mobile_edit)
	private EditText mobileEt;

	@ViewInject(R.id.reg_verfiy_code_edit)
	private EditText verfiyCodeEt;

	@ViewInject(R.id.btn_send_code)
	private Button verfiyCodeBtn;

	@ViewInject(R.id.privacy_check_img)
	private ImageView privacyCheckImg;

	/**
	 * Privacy agreement state: false at start, toggled by the check image, and required before
	 * next.
	 */
	private boolean privacyMode;

	/**
	 * JSON payload returned by getMobileValid, which supplies verifycode and callnumber; it stays
	 * null until a code request succeeds.
	 */
	private JSONObject mobileValidRes;

	/**
	 * Written by the task and read in taskDone to tell which of the two possible results came
	 * back.
	 */
	private boolean isMobileUnique;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		hideViewId(R.id.navi_left_img, true);
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_left_txt, "\u53d6\u6d88");
		addTextViewByIdAndStr(R.id.navi_title_txt, "\u6ce8\u518c");
		setBackgroundByResId(R.id.navi_right_img, R.drawable.navi_next);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg);
		initNaviHeadView();
		updatePrivacyCheckUI();
	}

	private void updatePrivacyCheckUI() {
		privacyCheckImg
				.setImageResource(privacyMode ? R.drawable.privacy_checked
						: R.drawable.privacy_uncheck);
	}

	@Override
	@OnClick({ R.id.privacy_check_img, R.id.privacy_img, R.id.btn_send_code,
			R.id.btn_call_fetch_code })
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.privacy_check_img) {
			privacyMode = !privacyMode;
			updatePrivacyCheckUI();
		} else if (v.getId() == R.id.privacy_img)
			open(RegPrivacyT.class);
		else if (v.getId() == R.id.btn_send_code) {
			String s = checkMobile();
			if (s != null)
				toast(s);
			else
				doTask();
		} else if (v.getId() == R.id.btn_call_fetch_code) {
			String s = checkMobile();
			if (s != null)
				toast(s);
			else {
				// Calling for the code needs an earlier successful code request, because the call
				// number comes from that response; a blank callnumber does nothing.
				if (mobileValidRes == null)
					toast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7,\u70b9\u51fb\u83b7\u53d6\u9a8c\u8bc1\u7801");
				else {
					String callnumber = mobileValidRes
							.optString("callnumber");
					if (StringUtils.isNotBlank(callnumber))
						tel(callnumber);
				}
			}
		}
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The checks run in order (mobile format, non-empty code, code equal to the stored
		// verifycode, privacy ticked), and the first that fails shows its toast.
		String s = checkMobile();
		String verfiyCode = verfiyCodeEt.getText().toString();
		if (s != null)
			toast(s);
		else if (StringUtils.isBlank(verfiyCode))
			toast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
		else if (mobileValidRes == null
				|| !verfiyCode.equals(mobileValidRes.optString("verifycode")))
			toast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9a8c\u8bc1\u7801");
		else if (!privacyMode)
			toast("\u8bf7\u540c\u610f\u4f1a\u5458\u7ae0\u7a0b");
		else {
			hideKb();
			// Request code 300 is the one onActivityResult below checks.
			open(UserEditT.class, 300, "mobile", mobileEt.getText()
					.toString());
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		super.onActivityResult(request, result, intent);
		// from UserEditT
		if (request == 300 && result == 200)
			goBack();
	}

	/**
	 * Returns null when the number is valid, otherwise the error text to show. The rule is exactly
	 * 11 characters starting with '1', the same as on the forgot-password screen.
	 */
	private String checkMobile() {
		String mobile = mobileEt.getText().toString();
		if (StringUtils.isBlank(mobile)) {
			return "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801";
		}else if (!(mobile.length() == 11 && "1".equals(mobile.substring(0, 1))))
			return ("\u8bf7\u8f93\u5165\u6b63\u786e\u5f97\u624b\u673a\u53f7\u7801");
		return null;
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Runs two requests in one task. The code request runs only when the first payload has
		// isMobileUnique true; otherwise the checkMobile result is returned and taskDone reports
		// the number as already registered.
		HttpResult result = HttpService.checkMobile(mobileEt.getText()
				.toString());
		isMobileUnique = AppUtil.toJsonObject((String) result.payload).optBoolean(
				"isMobileUnique");
		if (isMobileUnique)
			result = HttpService.getMobileValid(mobileEt.getText()
					.toString());
		return result;
	}

	private Timer timer;
	/**
	 * Length of the resend countdown, in seconds.
	 */
	private final int WAIT_SECOND = 60;
	private int currentWaitSecond = WAIT_SECOND;

	/**
	 * Fires every second on the timer thread and posts to the UI thread. Each tick counts down and
	 * disables the button, and at 0 the button's text is restored and it is enabled; the first
	 * tick shows 59, and the button comes back after the 60th tick.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { // UI thread
				@Override
				public void run() {
					if (currentWaitSecond > 0) {
						currentWaitSecond--;
						verfiyCodeBtn.setText(String.format("(%d\u79d2)\u53ef\u91cd\u53d1",
								currentWaitSecond));
						verfiyCodeBtn.setEnabled(false);
					}
					if (currentWaitSecond == 0) {
						verfiyCodeBtn.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
						verfiyCodeBtn.setEnabled(true);
					}
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// timer stays null if no code was ever sent.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (result == null)
			toast("\u8bbf\u95ee\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
		else if (result.isSuccess()) {
			if (isMobileUnique) {
				// Resetting the counter restarts the countdown. The Timer is created once, and
				// because a TimerTask can be scheduled only once, later sends reuse the ticks
				// already running.
				currentWaitSecond = WAIT_SECOND;
				if (timer == null) {
					timer = new Timer();
					timer.schedule(task, 1000, 1000);
				}
				mobileValidRes = AppUtil.toJsonObject((String) result.payload);
				toast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\u5230\u60a8\u7684\u624b\u673a,\u8bf7\u6ce8\u610f\u67e5\u6536");
			} else
				toast("\u8be5\u53f7\u7801\u5df2\u6ce8\u518c,\u8bf7\u76f4\u63a5\u767b\u5f55");
		} else
			toast(result.returnMsg);
	}
}
