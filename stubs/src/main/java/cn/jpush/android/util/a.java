/*
 * Stand-in for the JPush client's internal utilities (cn.jpush.android.util.a): c(context, permission)
 * tells whether the app holds the permission.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class a {

	public static boolean c(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
