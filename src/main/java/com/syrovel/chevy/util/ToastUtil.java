/*
 * Shows a short toast in the centre of the screen. A call from a background thread is posted to
 * the main looper, because a Toast must be created on a thread that has a looper.
 */
package com.syrovel.chevy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 屏幕中间的短提示; 非主线程调用时转到主线程显示
	 */
	public static void centerToast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(context, text);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(context, text);
				}
			});
		}
	}

	private static void show(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
