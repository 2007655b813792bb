/*
 * Reports whether the phone's WiFi network is connected, using ConnectivityManager, and formats
 * the current IPv4 address from WifiManager's connection info.
 */
package com.solritro.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 手机当前的 WiFi 连接与 IP
 */
public class WifiAdmin {

	private Context mContext;
	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mContext = context;
		// The WiFi manager comes from the application context, while connectivity checks use the
		// context passed in.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * @return 点分形式的 IPv4 地址, 没有时为null
	 */
	public String getIpAddress() {
		WifiInfo info = mWifiManager == null ? null : mWifiManager.getConnectionInfo();
		if (info == null || info.getIpAddress() == 0) {
			return null;
		}
		int ip = info.getIpAddress();
		// WifiInfo gives the address in little-endian order.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}
}
