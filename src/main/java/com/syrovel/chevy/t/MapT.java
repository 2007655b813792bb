/*
 * Builds the map marker view for one numbered point: the current point gets the current background
 * and a red label, others a white label. The label is index + 1, shrunk from 14sp to 12sp from
 * index 9 on, so index 9 shows "10" at 12sp.
 */
package com.syrovel.chevy.t;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.sub.ShareT;
import com.syrovel.chevy.util.AndroidUtil;

public class MapT extends ShareT {
	
	public View gpsIconFrom(int index, boolean current) {
		View view = getLayoutInflater().inflate(R.layout.map_mark_view, null);
		
		view.setBackgroundResource(current ? R.drawable.gps_current : R.drawable.gps_other);
		
		TextView titleTxt = (TextView)view.findViewById(R.id.marker_title_txt);
		
		if (current) {
			titleTxt.setTextColor(Color.rgb(228, 41, 47));
		} else {
			titleTxt.setTextColor(AndroidUtil.getColorStateList(R.color.white));
		}
		
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, (index >= 9 ? 12 : 14));
		
		titleTxt.setText((index + 1) + "");
		
		return view;
	}
}
