/*
 * Hint screen shown during identity binding: it shows a back-arrow header and sends the register
 * button to RegT.
 */
package com.syrovel.chevy.t.user;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

/**
 * 绑定身份提示 -> 去注册
 */
public class BindRegHintT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		setBackgroundByResId(R.id.navi_left_img, R.drawable.left_arrow);
		addTextViewByIdAndStr(R.id.navi_title_txt, "\u767b\u5f55");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_reg_hint);
		initNaviHeadView();
	}

	@Override
	@OnClick({ R.id.btn_reg, R.id.btn_have_membership_reg })
	public void onClick(View v) {
		// The base onClick runs first. btn_have_membership_reg is bound here, but this method
		// gives it no action beyond that base call.
		super.onClick(v);
		// 去注册
		if (R.id.btn_reg == v.getId())
			open(RegT.class);
	}
}
