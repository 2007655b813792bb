/*
 * Static helpers for network state, opening a URL in the browser, reading colour lists, sizing a
 * ListView to its rows and reading screen metrics.
 */
package com.syrovel.chevy.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syrovel.chevy.App;

public class AndroidUtil {

	/**
	 * 网络是否可用
	 */
	public static boolean netOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 用浏览器打开链接
	 */
	public static void brower(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	public static ColorStateList getColorStateList(int colorRes) {
		// Reads from App.INSTANCE, so it can be called without a context in hand.
		return App.INSTANCE.getResources().getColorStateList(colorRes);
	}

	/**
	 * ScrollView 中的 ListView 按所有行的高度撑开
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built fresh with no recycled view, so the cost grows with the
			// number of items.
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) means UNSPECIFIED in both directions, so each row reports its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers between them. For example, 3 rows of 100 px with a 2 px divider
		// give 300 + 2*2 = 304. An empty adapter gives 0, and max keeps the divider count from
		// going negative.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	public static DisplayMetrics getScreen(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Fills dm from the default display, giving its size in pixels and its density.
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
