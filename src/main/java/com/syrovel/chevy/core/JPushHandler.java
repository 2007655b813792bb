/*
 * Turns push broadcasts into JSON messages. A received custom message and a received notification
 * both become a push message for the current screen. An opened notification is marked read and
 * then either sent to the screen or, when no handler is set, handed to SplashT as an intent extra.
 * Every branch builds its JSON the same way in pushData, and other actions are only logged.
 */
package com.syrovel.chevy.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.syrovel.chevy.t.SplashT;
import com.syrovel.chevy.util.ALog;

import org.json.JSONObject;

/**
 * 极光推送的接收: 收到推送发 19, 打开推送发 20 给当前页面(BaseT 设置的 handler),
 * 内容是推送的JSON, 放在 "content" 里; 没有页面在前台时打开推送则启动 SplashT
 */
public class JPushHandler extends BroadcastReceiver {

	public static Handler handler;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// An empty Bundle lets the getString calls below return null rather than fail on
			// missing extras.
			bundle = new Bundle();
		}
		ALog.d("JPushHandler onReceive:" + action);

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			// 自定义消息, 正文在 EXTRA_MESSAGE
			JSONObject push = pushData(bundle, bundle.getString(JPushInterface.EXTRA_MESSAGE));
			sendToHandler(Constants.RECEIVER_HANDLER_WHAT_PUSH_MSG, push);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			JSONObject push = pushData(bundle, bundle.getString(JPushInterface.EXTRA_ALERT));
			sendToHandler(Constants.RECEIVER_HANDLER_WHAT_PUSH_MSG, push);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			JSONObject push = pushData(bundle, bundle.getString(JPushInterface.EXTRA_ALERT));
			MsgService.markPushRead(push);
			if (handler != null) {
				sendToHandler(Constants.RECEIVER_HANDLER_WHAT_PUSH_MSG_OPEN, push);
			} else {
				Intent splash = new Intent(context, SplashT.class);
				splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				splash.putExtra("notifyData", push.toString());
				context.startActivity(splash);
			}
		}
	}

	/**
	 * 推送附加字段(type, link, newsid, activityid, id) 原样保留, 提示文字放在 alert_msg
	 */
	private JSONObject pushData(Bundle bundle, String alert) {
		JSONObject push = AppUtil.toJsonObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
		try {
			// Falls back to the title when the given text is null; an extra field already named
			// alert_msg is overwritten.
			push.put("alert_msg", alert == null ? bundle.getString(JPushInterface.EXTRA_TITLE) : alert);
		} catch (Exception e) {
			ALog.e(e);
		}
		return push;
	}

	private void sendToHandler(int what, JSONObject push) {
		// With no handler the push is dropped; the opened case checks the handler first so it can
		// start SplashT instead.
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			Bundle data = new Bundle();
			data.putString("content", push.toString());
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
