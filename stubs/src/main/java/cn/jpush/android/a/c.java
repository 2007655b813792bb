/*
 * Stand-in for a JPush client class (cn.jpush.android.a.c): the phone-state listener of the cell
 * collector b, keeping its signal level and marking its cell info stale when the cell changes.
 */
package cn.jpush.android.a;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

final class c extends PhoneStateListener {
	private final b collector;

	c(b collector) {
		this.collector = collector;
	}

	@Override
	public void onSignalStrengthChanged(int asu) {
		collector.a_3 = asu;
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		b.access$3900(collector, false);
	}
}
