/*
 * Stand-in for the JPush client (cn.jpush.android.api): no push server is reached. It keeps the init
 * and alias state and answers setAliasAndTags on the main thread (0 once init has run, else 1). A push
 * arrives as a broadcast of one of the ACTION_* intents, with its payload in the EXTRA_* extras, which
 * the app's push receiver listens for.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** The JSON object of the push's own fields. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** The text of a notification. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** The title of a notification. */
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	/** The text of a custom message. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean debugMode;
	private static boolean initialized;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only sets the flag here; the JPush client's init also starts its push service and registers
	 * with its server.
	 */
	public static void init(Context context) {
		initialized = true;
	}

	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags, final TagAliasCallback callback) {
		final int code = initialized ? 0 : 1;
		if (code == 0) {
			alias = newAlias;
			tags = newTags;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(code, newAlias, newTags);
				}
			}
		});
	}

	/**
	 * Empty here, where JPush records usage statistics for the activity.
	 */
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
