/*
 * Base fragment that gives subclasses task, toast, keyboard, preference and text helpers, all
 * routed through the hosting BaseT activity. The host is captured in onActivityCreated, so helpers
 * that use mBaseT work only after that point. Tasks go through SimpleOperation with this fragment
 * as the TaskDelegate, and its doTask and taskDone are no-op defaults for subclasses to override.
 */
package com.syrovel.chevy.t.sub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.SimpleOperation;
import com.syrovel.chevy.util.TaskDelegate;
import com.syrovel.chevy.util.ToastUtil;

import org.apache.commons.lang.StringUtils;

public class BaseFragment extends Fragment implements TaskDelegate, View.OnClickListener {

	protected BaseT mBaseT;
	/**
	 * Root view searched by addClickListener and tvTxt(int); it is not assigned here, so
	 * subclasses must set it before using either.
	 */
	protected View contentView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the host activity is not a BaseT.
		this.mBaseT = (BaseT) this.getActivity();

	}

	protected void addClickListener(int... onClickId) {
		for (int each : onClickId) {
			this.contentView.findViewById(each).setOnClickListener(this);
		}
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
	}

	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		return null;
	}

	/**
	 * Shortcuts for executeWeb with the default waiting text; the no-argument form uses task id 0.
	 */
	public void doTask(int taskId) {
		executeWeb(taskId, "请稍等...");
	}

	public void doTask() {
		executeWeb(0, "请稍等...");
	}

	public void executeWeb(int taskId, String progressText, Object... arg) {
		// The network is checked first; when it is offline, only a toast is shown and the task
		// never starts.
		if (AndroidUtil.netOk(this.mBaseT)) {
			SimpleOperation.execute(BaseFragment.this, this.mBaseT, taskId, progressText, arg);
		} else {
			ToastUtil.centerToast(this.mBaseT, "网络异常，请检查您的网络设置！");
		}
	}

	/**
	 * Unlike executeWeb, this starts the task without a network check.
	 */
	public void executeLocal(int taskId, String progressText, Object... arg) {
		SimpleOperation.execute(BaseFragment.this, this.mBaseT, taskId, progressText, arg);
	}

	public void toast(String str) {
		ToastUtil.centerToast(this.mBaseT, str);
	}

	public void toast(int strRId) {
		ToastUtil.centerToast(this.mBaseT, getString(strRId));
	}

	public void hideKb() {
		// hide keyboard
		try {
			// Hides the keyboard only when the window's soft input mode is not the hidden state
			// and some view holds focus; any exception is swallowed.
			if (this.mBaseT.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					&& this.mBaseT.getCurrentFocus() != null)
				((InputMethodManager) this.mBaseT.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						this.mBaseT.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles instead of showing, so calling this while the keyboard is open closes it.
	 */
	public void showKb() {
		((InputMethodManager) this.mBaseT.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {

	}

	public String getSp(String key, String defValue) {
		return App.getSp(key, defValue);
	}

	public long getLongSp(String key, long defValue) {
		return App.getSp(key, defValue);
	}

	public void setSp(String key, int value) {
		App.setSp(key, value);
	}

	public void setSp(String key, long value) {
		App.setSp(key, value);
	}

	public void setSp(String key, boolean value) {
		App.setSp(key, value);
	}

	public void setSp(String key, String value) {
		App.setSp(key, value);
	}

	public void removeSp(String key) {
		App.removeSp(key);
	}

	public String etTxt(EditText editText) {
		return editText.getText().toString();
	}

	public boolean etIsNull(EditText editText) {
		return StringUtils.isBlank(etTxt(editText));
	}

	public String tvTxt(TextView tv) {
		return tv.getText().toString();
	}

	public boolean tvIsNull(TextView tv) {
		return StringUtils.isBlank(tvTxt(tv));
	}

	public String tvTxt(int tvId) {
		TextView tv = (TextView) this.contentView.findViewById(tvId);
		// A missing view yields an empty string, so tvIsNull(int) reports true for it.
		return tv != null ? tv.getText().toString() : "";
	}

	public boolean tvIsNull(int tvId) {
		return StringUtils.isBlank(tvTxt(tvId));
	}
}
