/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the engine manager. init() checks no key with
 * any server; it reports the permission as granted (0) on the main thread.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(final MKGeneralListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPermissionState(0);
				}
			}
		});
		return true;
	}
}
