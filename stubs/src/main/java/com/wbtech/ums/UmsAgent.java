/*
 * Stand-in for the Cobub UMS analytics SDK (com.wbtech.ums): events and sessions are sent nowhere.
 */
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

	public static void init(Context context, String serverUrl) {
	}

	public static void update(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void bindUserIdentifier(Context context, String identifier) {
	}
}
