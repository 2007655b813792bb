/*
 * Stand-in for a JPush client class (cn.jpush.android.a.e): the Wi-Fi receiver of the locator d; a
 * broadcast during the scanning stage ends the scan.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class e extends BroadcastReceiver {
	private final d locator;

	e(d locator, byte ignored) {
		this.locator = locator;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (locator.p == 2 && locator.l != null) {
			locator.l.sendEmptyMessage(5);
		}
	}
}
