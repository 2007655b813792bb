/*
 * Caches a row's child views in a SparseArray kept as the row's tag. Each id is found once per row
 * and then read from the cache when the row is reused. The tag belongs to this cache, and a row
 * whose tag holds anything else fails the cast.
 */
package com.syrovel.chevy.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行内的控件缓存在行的 tag 中, 复用行时不再 findViewById
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			// A missing id is stored as null, so it is looked up again on every later call.
			holder.put(id, child);
		}
		return (T) child;
	}
}
