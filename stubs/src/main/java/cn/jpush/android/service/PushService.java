/*
 * Stand-in for the JPush client's push service (cn.jpush.android.service): only the flag that the
 * cell locator (cn.jpush.android.a.d) sets while it is locating.
 */
package cn.jpush.android.service;

public class PushService {
	public static boolean A;
}
