/*
 * Singleton registry of activities keyed by name, kept in insertion order, which closeAllActivity
 * finishes all at once.
 */
package com.syrovel.chevy.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开中的页面, 按类名记录, 退出程序时全部关闭
 */
public class ActivityTaskManager {

	private static ActivityTaskManager instance;

	/**
	 * One entry per name: putting another activity under an existing name replaces the old one,
	 * and the old one is then no longer closed here.
	 */
	private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	public void removeActivity(String name) {
		activities.remove(name);
	}

	public void closeAllActivity() {
		// The map is copied and cleared before finishing, so removeActivity calls made during
		// finish cannot change the collection being looped over.
		List<Activity> all = new ArrayList<Activity>(activities.values());
		activities.clear();
		for (Activity each : all) {
			// Null entries and activities already finishing are skipped.
			if (each != null && !each.isFinishing()) {
				each.finish();
			}
		}
	}
}
