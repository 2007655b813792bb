/*
 * Holds the current position in one shared static field; the constructor keeps no state.
 */
package com.solritro.API;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * TMC(路况信息)服务: point 为当前位置, 由 TMC 设置
 */
public class TMCApi {

	public static GeoPoint point;

	public TMCApi(Context context) {
	}
}
