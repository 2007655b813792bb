/*
 * Thin wrappers over android.util.Log that always use one fixed tag.
 */
package com.syrovel.chevy.util;

import android.util.Log;

public class ALog {

	/**
	 * The message text is the String.format pattern, so a literal % in it must be written as %%.
	 */
	public static void w(Object msg, Object... args) {
		Log.w("MyChevy3.2", String.format(String.valueOf(msg), args));
	}

	public static void i(Object msg) {
		Log.i("MyChevy3.2", String.valueOf(msg));
	}

	public static void d(Object msg) {
		Log.d("MyChevy3.2", String.valueOf(msg));
	}

	public static void w(Object msg) {
		Log.w("MyChevy3.2", String.valueOf(msg));
	}

	public static void e(Object msg) {
		Log.e("MyChevy3.2", String.valueOf(msg));
	}

	public static void e(Exception ex) {
		Log.e("MyChevy3.2", ex.getMessage(), ex);
	}

}
