/*
 * Stand-in for a JPush client class (cn.jpush.android.a.g): the GPS part of the locator d, the
 * obfuscated form of cn.jpush.android.cell.LocationHelper, to which it hands each call.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.cell.LocationHelper;

final class g {
	private final LocationHelper helper;

	g(Context context) {
		helper = new LocationHelper(context);
	}

	boolean a() {
		return helper.isEnabled();
	}

	void b() {
		helper.startUpdates();
	}

	void c() {
		helper.stopUpdates();
	}

	String d() {
		return helper.getLocationText();
	}

	long e() {
		return helper.getLastFixTime();
	}
}
