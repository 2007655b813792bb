/*
 * Holds the single screen handler that app-wide messages go to; whichever screen set it last
 * receives everything.
 */
package com.syrovel.chevy.core;

import android.os.Handler;

/**
 * 应用内广播: 当前注册的页面handler接收 Constants 中 RECEIVER_HANDLER_WHAT_* 消息
 */
public class ReceiverHandler {

	public static Handler handler;

	public static void handleMessage(int what, Object obj) {
		// Nothing is queued while no screen has registered; the message is dropped.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}
}
