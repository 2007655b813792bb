/*
 * Shows the static about layout and labels its navigation bar, using a text back label in place of
 * the left icon.
 */
package com.syrovel.chevy.t.sub;

import android.os.Bundle;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

public class AboutT extends BaseT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		this.hideViewId(R.id.navi_left_img, true);
		this.addTextViewByIdAndStr(R.id.navi_title_txt, "关于");
		this.addTextViewByIdAndStr(R.id.navi_left_txt, "返回");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Called after setContentView so the navigation views it changes are already inflated.
		initNaviHeadView();
	}
	
	

}
