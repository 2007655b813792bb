/*
 * Shows a bottom popup of navigation choices in two levels and reports the chosen TypeEnum to a
 * CallBackListener. naviLevel2Mode decides which of navi_layout0 and navi_layout1 is visible;
 * btn_navi_xinke switches to the second level, where cancel returns to the first instead of
 * closing. dismiss is overridden to reset to the first level, so the next show starts there.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.syrovel.chevy.R;

public class PopViewNavi extends PopupWindow implements View.OnClickListener {

	public static enum TypeEnum {
		GaoDe, BLUETOOTH, WIFI
	}

	public interface CallBackListener {
		public void callBack(TypeEnum type);
	}

	private View view;
	private CallBackListener listener;
	/**
	 * Starts false, so the constructor's naviLevelChange shows the first level.
	 */
	private boolean naviLevel2Mode;

	public PopViewNavi(Context context, CallBackListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_navi, null);
		// 设置弹出窗体的View
		this.setContentView(view);

		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_navi_gaode).setOnClickListener(this);
		view.findViewById(R.id.btn_navi_xinke).setOnClickListener(this);
		view.findViewById(R.id.btn_navi_bt).setOnClickListener(this);
		view.findViewById(R.id.btn_navi_wifi).setOnClickListener(this);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);

		naviLevelChange();
	}

	private void naviLevelChange() {
		// The two layouts are always set opposite, so exactly one of them is visible.
		view.findViewById(R.id.navi_layout0).setVisibility(naviLevel2Mode ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.navi_layout1).setVisibility(naviLevel2Mode ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			if (naviLevel2Mode) {
				naviLevel2Mode = false;
				naviLevelChange();
			} else {
				this.dismiss();
			}
		} else if (v.getId() == R.id.btn_navi_xinke) {
			naviLevel2Mode = true;
			naviLevelChange();
		} else {
			if (v.getId() == R.id.btn_navi_gaode) {
				// The listener is called without a null check, so these three buttons need a
				// non-null listener.
				listener.callBack(TypeEnum.GaoDe);
			} else if (v.getId() == R.id.btn_navi_bt) {
				listener.callBack(TypeEnum.BLUETOOTH);
			} else if (v.getId() == R.id.btn_navi_wifi) {
				listener.callBack(TypeEnum.WIFI);
			}
			// Reached after any of the three choices, and also by any other clicked view wired
			// here that matches none of them.
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		// Closes first and then resets the mode and visibility, covering both onClick paths and
		// any outside dismiss call.
		super.dismiss();
		naviLevel2Mode = false;
		naviLevelChange();
	}

}
