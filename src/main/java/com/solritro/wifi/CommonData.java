/*
 * Process-wide singleton shared by the service and its callers, holding the Android context, a
 * WifiAdmin built lazily from it, and whether a TCP client is connected.
 */
package com.solritro.wifi;

import android.content.Context;

public class CommonData {
	
	
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile CommonData commonData = null;
	public Context mContext;
	public WifiAdmin mWifiAdmin = null;
	public boolean mWifiConnect = false;
	
	
	private CommonData() {
	}

	public static CommonData getInstance() {
		if (commonData == null) {
			synchronized (CommonData.class) {
				if (commonData == null) {
					commonData = new CommonData();
				}
			}
		}
		return commonData;
	}

	public void SetContext(Context context)
	{
		mContext = context;
	}
	public WifiAdmin getWiFiAdmin()
	{
		// Built once with whatever mContext holds at the first call; a later SetContext does not
		// replace it.
		if(null == mWifiAdmin)
		{
			mWifiAdmin = new WifiAdmin(mContext);
		}
		return mWifiAdmin;
	}
	
	public void SetWifiConnect(boolean bConnect)
	{
		mWifiConnect = bConnect;
	}
	
	public boolean GetWifiConnect()
	{
		return mWifiConnect;
	}

}
