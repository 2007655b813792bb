/*
 * Screen that registers itself on the shared AMapNavi instance and starts GPS navigation on the
 * route already held there. Each guidance text and the arrival message are written to guideTxt.
 * onDestroy stops navigation and unregisters this activity. All other listener callbacks are
 * empty.
 */
package com.syrovel.chevy.t.site.navi;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

/**
 * 导航中: guides along the route NaviStartT has calculated in AMapNavi and shows each guidance
 * text (TTSController speaks them). Leaving the screen ends the navigation.
 */
public class NaviT extends BaseT implements AMapNaviListener {

	@ViewInject(R.id.navi_guide_txt)
	private TextView guideTxt;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "导航");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_t);
		initNaviHeadView();
		// The listener is set before startNavi so the first guidance texts are not missed.
		AMapNavi.getInstance(this).setAMapNaviListener(this);
		// GPSNaviMode follows the device's real position rather than a simulated drive.
		AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AMapNavi.getInstance(this).stopNavi();
		// Unregistering stops AMapNavi from calling back into this finished activity and its
		// views.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// Each new text replaces the previous one, so only the latest instruction is shown.
		guideTxt.setText(text);
	}

	@Override
	public void onArriveDestination() {
		// Replaces whatever guidance text was last shown.
		guideTxt.setText("已到达目的地");
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
	}
}
