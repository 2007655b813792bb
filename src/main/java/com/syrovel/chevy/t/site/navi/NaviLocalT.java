/*
 * Local navigation hub screen: it sets the title, shows an optional ad carousel, and routes each
 * tap to one of three places. Those are the destination input screen, a saved home, company or
 * common place, or a category place search. For home and company, the first saved entry is wrapped
 * as a one-item PoiItem list and passed to NaviStartT with the "feature" and "datas" extras that
 * NaviStartT reads in onCreate.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.widgets.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地导航
 * 
 */
public class NaviLocalT extends AdsT {

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "导航");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_local);
		initNaviHeadView();

		// The ad block appears only when ads of the navi type exist; otherwise the whole bottom
		// layout is removed from layout with GONE.
		if (AppService.haveAd4Type(Constants.AD_TYPE_NAVI)) {
			FrameLayout adLayout = (FrameLayout) findViewById(R.id.ad_layout);
			int width = DeviceInfo.getScreenWidth(INSTANCE);
			// Height is 0.3125 of the screen width, a 16:5 banner; for example, 1080 px wide gives
			// 337.5, truncated to 337 px.
			int height = (int) (width * 0.3125f);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			adLayout.setLayoutParams(params);

			ViewPager adPager = (ViewPager) findViewById(R.id.ad_viewpager);
			CirclePageIndicator adIndicator = (CirclePageIndicator) findViewById(R.id.ad_indicator);
			// The pager and indicator are registered under the navi ad type before adsSetup, which
			// is called with that same type.
			ads.put(Constants.AD_TYPE_NAVI, new AdMode(adPager, adIndicator));
			adsSetup(Constants.AD_TYPE_NAVI);
		}else {
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
	}

	@Override
	@OnClick({ R.id.navi_aim_input_txt, R.id.navi_home_txt, R.id.navi_company_txt, R.id.navi_common_txt, R.id.navi_park_img, R.id.navi_gas_img, R.id.navi_toilet_img,
			R.id.navi_shop_img })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navi_aim_input_txt:
			open(NaviAimInputT.class);
			break;
		case R.id.navi_home_txt:
			naviNextWithType(Constants.POI_TYPE_HOME);
			break;
		case R.id.navi_company_txt:
			naviNextWithType(Constants.POI_TYPE_COMPANY);
			break;
		case R.id.navi_common_txt:
			naviNextWithType(Constants.POI_TYPE_COMMON);
			break;
		case R.id.navi_park_img:
			// The four category buttons open PlaceLT with a Chinese search word as "title":
			// parking lot, gas station, toilet and convenience store.
			placeNext("停车场");
			break;
		case R.id.navi_gas_img:
			placeNext("加油站");
			break;
		case R.id.navi_toilet_img:
			placeNext("厕所");
			break;
		case R.id.navi_shop_img:
			placeNext("便利店");
			break;
		}
	}

	private void placeNext(String key) {
		open(PlaceLT.class, "title", key);
	}

	private void naviNextWithType(int type) {
		List<PoiMode> datas = AppService.getNaviByType(type);
		// A null or empty saved list means nothing is stored for this type yet.
		if (datas != null && datas.size() > 0) {
			if (type == Constants.POI_TYPE_COMMON) {
				// Common places can be many, so they open the list screen instead of navigating to
				// one entry.
				open(NaviUsedT.class);
			} else {
				List<PoiItem> pois = new ArrayList<PoiItem>();
				// Home and company use only the first saved entry.
				PoiMode p = datas.get(0);
				PoiItem poi = new PoiItem(p.getpId(), new LatLonPoint(p.getLat(), p.getLng()), p.getName(), p.getAddress());
				pois.add(poi);
				Intent intent = new Intent(INSTANCE, NaviStartT.class);
				intent.putExtra("feature", p.getType());
				// The cast picks the Serializable overload of putExtra; NaviStartT reads the list
				// back from the extras under "datas".
				intent.putExtra("datas", (Serializable) pois);
				startActivity(intent);
				openTransition();
			}
		} else {
			// With nothing saved, the user picks a destination, and the type travels along as
			// "feature".
			open(NaviAimInputT.class, "feature", type);
		}
	}
}
