/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier in the app's own package.
 * The object is a lazily created singleton.
 */
package com.syrovel.chevy.util;

import android.content.Context;
import android.content.res.Resources;

public class RFileUtil {
	private static RFileUtil rFileUtil = null;
	private String packageName;
	private Resources resources;
	private RFileUtil(Context context) {
		packageName = context.getPackageName();
		resources = context.getResources();
	}
	public static RFileUtil getInstance(Context context) {
		// The first caller's package name and resources are kept, and later contexts are ignored.
		if (rFileUtil == null) {
			rFileUtil = new RFileUtil(context);
		}
		return rFileUtil;
	}
	public int getDrawableValue(String key) {
		return getValue("drawable", key);
	}
	public int getIdValue(String key) {
		return getValue("id", key);
	}
	public int getLayoutValue(String key) {
		return getValue("layout", key);
	}
	public int getStringValue(String key) {
		return getValue("string", key);
	}
	private int getValue(String type, String key) {
		// key is the resource entry name, e.g. "icon" with type "drawable". getIdentifier returns
		// 0 when nothing matches.
		return resources.getIdentifier(key, type, packageName);
	}
	public int getColorValue(String key) {
		return getValue("color", key);
	}
	public int getRawValue(String key) {
		return getValue("raw", key);
	}
	public int getStringArrayValue(String key) {
		return getValue("array", key);
	}
	public int getStyleValue(String key) {
		return getValue("style", key);
	}
}
