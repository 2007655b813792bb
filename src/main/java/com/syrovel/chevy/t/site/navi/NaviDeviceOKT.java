/*
 * Confirmation screen titled as the device list, whose one button closes it with result code 200.
 */
package com.syrovel.chevy.t.site.navi;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

public class NaviDeviceOKT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "设备列表");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_device_ok);
		initNaviHeadView();
	}

	@Override
	@OnClick(value = { R.id.btn_navi_device_ok })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_navi_device_ok:
			// 200 is the same success value SiteLT.onActivityResult checks for; it is set before
			// goBack so the caller receives it.
			setResult(200);
			goBack();
			break;
		}
	}
}
