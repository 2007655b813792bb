/*
 * Coupon list adapter that builds rows from quan_list_cell. It reuses a recycled row when one is
 * offered and looks up the coupon image, code, usage image, description, time and price views
 * through ViewHolder before returning the row.
 */
package com.syrovel.chevy.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;

import org.json.JSONObject;

/**
 * 优惠券
 *
 */
public class QuanAdapter extends JsonArrayAdapter {

	/**
	 * Host screen, passed to JsonArrayAdapter and also kept here.
	 */
	private BaseT baseT;

	public QuanAdapter(BaseT t) {
		super(t);
		baseT = t;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated, with no parent, only when the list offers no recycled view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.quan_list_cell, null);
		}
		ImageView imageView = (ImageView) ViewHolder.get(convertView,
				R.id.quan_img);
		TextView codeTxt = (TextView) ViewHolder.get(convertView,
				R.id.quan_code_txt);
		ImageView useInfoImg = (ImageView) ViewHolder.get(convertView,
				R.id.quan_use_info_img);
		TextView descTxt = (TextView) ViewHolder.get(convertView,
				R.id.quan_desc_txt);
		TextView timeTxt = (TextView) ViewHolder.get(convertView,
				R.id.quan_time_txt);
		TextView priceTxt = (TextView) ViewHolder.get(convertView,
				R.id.quan_price_txt);
		
		JSONObject item = (JSONObject) getItem(position);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
