/*
 * Static screen that sets the 会员章程 title and shows the reg_privacy layout; it reads no input and
 * sets no result.
 */
package com.syrovel.chevy.t.user;

import android.os.Bundle;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

/**
 * 会员章程, opened from the registration screen; agreeing stays there.
 */
public class RegPrivacyT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "会员章程");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_privacy);
		initNaviHeadView();
	}
}
