/*
 * List adapter that turns JSON event records into rows showing a thumbnail, title, date range,
 * start date, address and type label. Thumbnails load through the host BaseT's shared image loader
 * with a first-display animation listener. Tapping a row opens HuodongDT with the whole record
 * passed under "data".
 */
package com.syrovel.chevy.t.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;

import org.json.JSONObject;

public class HuodongAdapter extends JsonArrayAdapter {

	private BaseT baseT;
	/**
	 * The same default drawable is shown while loading, for a missing URL and on failure; results
	 * are cached in memory and on disk.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new BaseT.AnimateFirstDisplayListener();

	public HuodongAdapter(BaseT t) {
		super(t);
		baseT = t;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.huodong_list_default)
				.showImageForEmptyUri(R.drawable.huodong_list_default)
				.showImageOnFail(R.drawable.huodong_list_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and every field is set again below, so no text or image from a
		// previous record stays visible.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.huodong_list_cell, null);
		}
		ImageView imageView = (ImageView) ViewHolder.get(convertView,
				R.id.huodong_image);
		TextView titleTxt = (TextView) ViewHolder.get(convertView,
				R.id.huodong_title_txt);
		TextView dateTxt = (TextView) ViewHolder.get(convertView,
				R.id.huodong_date_txt);
		TextView addressTxt = (TextView) ViewHolder.get(convertView,
				R.id.huodong_address_txt);
		TextView typeTxt = (TextView) ViewHolder.get(convertView,
				R.id.huodong_type_txt);
		
		TextView startDateTxt = (TextView) ViewHolder.get(convertView,
				R.id.huodong_start_date_txt);

		final JSONObject each = (JSONObject) getItem(position);
		baseT.imageLoader.displayImage(each.optString("appthumbnail"),
				imageView, options, animateFirstListener);
		titleTxt.setText(each.optString("title"));
		dateTxt.setText(String.format("活动时间：%s", AppService.getHuodongDate(each)));
		startDateTxt.setText(AppService.getHuodongStartDate(each));
		addressTxt.setText(String.format("活动地址：%s", each.optString("paddress")));
		
		// Remaps the server type code to an index into HUODONG_TYPES: 9 becomes 1, 1 becomes 2, 3
		// stays 3, and any other code is used as it is. For example, opertype 9 shows
		// HUODONG_TYPES[1], and a record without opertype gets 0 from optInt and shows
		// HUODONG_TYPES[0].
		int opertype = each.optInt("opertype");
		opertype = opertype == 9 ? 1 : (opertype == 1 ? 2 : (opertype == 3 ? 3 : opertype));
		typeTxt.setText(Constants.HUODONG_TYPES[opertype]);
		// A new listener is set on each bind so that a recycled row opens the record it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseT.open(HuodongDT.class, "data", each);
			}
		});
		return convertView;
	}
}
