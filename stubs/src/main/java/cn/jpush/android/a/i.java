/*
 * Stand-in for a JPush client class (cn.jpush.android.a.i): the Wi-Fi part of the locator d, the
 * obfuscated form of cn.jpush.android.cell.WifiHelper, to which it hands each call.
 */
package cn.jpush.android.a;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.jpush.android.cell.WifiHelper;

import org.json.JSONArray;

final class i {
	private final WifiHelper helper;

	i(Context context) {
		helper = new WifiHelper(context);
	}

	boolean a() {
		return helper.isWifiEnabled();
	}

	WifiManager b() {
		return helper.getWifiManager();
	}

	JSONArray c() {
		return helper.toJsonArray();
	}
}
