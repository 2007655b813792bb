/*
 * Stand-in for the JPush client's internal log (cn.jpush.android.util.Logger): the levels the
 * cn.jpush.android.cell classes call, writing nothing.
 */
package cn.jpush.android.util;

public class Logger {

	public static void logDebug() {
	}

	public static void logInfo() {
	}

	public static void logError() {
	}

	public static void logException() {
	}
}
