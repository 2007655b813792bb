/*
 * Turns TMC status broadcasts into centered toasts. A handler_type of 2 is a failed connection: it
 * is also logged and App.tmcStart is cleared. A handler_type of 1 reports check_state 101 as a
 * passed check and 102 as a failed one. Every delivery first sets the static isGetBroadCast flag,
 * whatever its action.
 */
package com.syrovel.chevy.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrovel.chevy.App;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ToastUtil;

/**
 * 
 * @Description TMC广播接收
 * 
 */
public class TMCBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Public and static so other code can read or reset it; it starts true and onReceive only ever
	 * sets it back to true.
	 */
	public static boolean isGetBroadCast = true;
	private Context mContext;

	public TMCBroadcastReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		isGetBroadCast = true;
		if (intent.getAction().equals("com.shincogps.action.TMC")) {
			int type = intent.getIntExtra("handler_type", 0);
			if (type == 2) {
				ToastUtil.centerToast(mContext, "TMC连接失败");
				ALog.e("TMC连接失败");
				App.tmcStart = false;

			} else if (type == 1) {
				if (intent.getIntExtra("check_state", 0) == 101) {
					ToastUtil.centerToast(mContext, "TMC检查成功");

				} else if (intent.getIntExtra("check_state", 0) == 102) {
					ToastUtil.centerToast(mContext, "TMC检查失败");
				}
			}
		}
	}

	public void registerAction(String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		mContext.registerReceiver(this, filter);
	}

	public void unRegisterAction() {
		try {
			mContext.unregisterReceiver(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
