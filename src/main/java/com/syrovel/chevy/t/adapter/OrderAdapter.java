/*
 * List adapter for order rows built from order_list_cell. It reuses a recycled row when one is
 * offered and looks up the product image, order code, status image, info text and count-and-price
 * text through ViewHolder before returning the row.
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

public class OrderAdapter extends JsonArrayAdapter {

	/**
	 * Host screen, passed to JsonArrayAdapter and also kept here.
	 */
	private BaseT baseT;

	public OrderAdapter(BaseT t) {
		super(t);
		baseT = t;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated, with no parent, only when the list offers no recycled view.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.order_list_cell, null);
		}
		ImageView imageView = (ImageView) ViewHolder.get(convertView,
				R.id.order_img);
		TextView codeTxt = (TextView) ViewHolder.get(convertView,
				R.id.order_code_txt);
		ImageView statusImg = (ImageView) ViewHolder.get(convertView,
				R.id.order_status_img);
		TextView infoTxt = (TextView) ViewHolder.get(convertView,
				R.id.order_info_txt);
		TextView countAndPriceTxt = (TextView) ViewHolder.get(convertView,
				R.id.order_count_and_price_txt);
		
		JSONObject item = (JSONObject) getItem(position);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return 5;
	}
}
