/*
 * A list adapter backed by a JSONArray that can be replaced or extended page by page. Subclasses
 * inflate rows with mInflater, and each row's item comes from the array by position.
 */
package com.syrovel.chevy.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * 以 JSONArray 为数据的列表适配器, 子类实现 getView
 */
public abstract class JsonArrayAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;

	private JSONArray datas;

	public JsonArrayAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * @param append true 追加在后面(分页), false 替换
	 */
	public void fillNewData(JSONArray newDatas, boolean append) {
		// Items are appended only when an array is already held and new data is given, and they go
		// in place into the array stored earlier. Any other case replaces it, so a null newDatas
		// clears the list even when append is true.
		if (append && datas != null && newDatas != null) {
			for (int i = 0; i < newDatas.length(); i++) {
				datas.put(newDatas.opt(i));
			}
		} else {
			datas = newDatas;
		}
		notifyDataSetChanged();
	}

	/** 未填充过数据时为null */
	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * A missing array counts as zero rows, so the list shows empty before the first fill.
	 */
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
