/*
 * Stand-in for the AMap navigation SDK (com.amap.api.navi): the events of a navigation view's controls.
 */
package com.amap.api.navi;

public interface AMapNaviViewListener {

	void onNaviSetting();

	void onNaviCancel();

	void onNaviMapMode(int isLock);

	void onNaviTurnClick();

	void onNextRoadClick();

	void onScanViewButtonClick();

	void onLockMap(boolean isLock);
}
