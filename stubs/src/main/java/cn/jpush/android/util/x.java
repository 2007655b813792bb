/*
 * Stand-in for the JPush client's internal log (cn.jpush.android.util.x): the levels the cell
 * locator calls, writing nothing.
 */
package cn.jpush.android.util;

public class x {

	public static void c() {
	}

	public static void d() {
	}

	public static void f() {
	}

	public static void j() {
	}
}
