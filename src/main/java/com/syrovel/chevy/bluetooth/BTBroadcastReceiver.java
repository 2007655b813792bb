/*
 * Listens for a Bluetooth status broadcast and turns it into short toasts on the stored context.
 * Type 5 shows the text carried in the msg extra. Type 1 shows a fixed connected message for state
 * 3 or a connecting message for state 2, and ignores other states.
 */
package com.syrovel.chevy.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

/**
 * 
 * @Description 蓝牙广播接收 -> 蓝牙广播内包含提示文字，仅需弹出提示即可
 *
 */
public class BTBroadcastReceiver extends BroadcastReceiver {
	private Context mContext;

	public BTBroadcastReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.shincogps.action.BT")) {
			int type = intent.getIntExtra("type", 0);
			if (type == 5) {
				Toast.makeText(mContext, intent.getStringExtra("msg"),
						Toast.LENGTH_SHORT).show();
			} else if (type == 1) {
				if (intent.getIntExtra("state", 0) == 3) {
					Toast.makeText(mContext, "连接成功", Toast.LENGTH_SHORT).show();
				} else if (intent.getIntExtra("state", 0) == 2) {
					Toast.makeText(mContext, "正在连接", Toast.LENGTH_SHORT).show();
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
			// Android throws when this receiver is not registered on the context, so an unmatched
			// or repeated unregister call is logged instead of crashing.
			mContext.unregisterReceiver(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
