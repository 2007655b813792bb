/*
 * Bundles one ad carousel's pager, indicator and adapter with its page count and current page; the
 * constructor sets only pager and indicator.
 */
package com.syrovel.chevy.mode;

import android.support.v4.view.ViewPager;

import com.syrovel.chevy.t.adapter.AdAdapter;
import com.syrovel.chevy.widgets.CirclePageIndicator;

public class AdMode {
	public ViewPager viewPager;
	public CirclePageIndicator indicator;
	
	public AdAdapter adAdapter;
	
	public int count;
	
	public int currentPage;

	public AdMode(ViewPager vp, CirclePageIndicator indicator) {
		super();
		this.viewPager = vp;
		this.indicator = indicator;
	}
	
}
