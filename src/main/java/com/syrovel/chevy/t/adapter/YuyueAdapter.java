/*
 * Appointment list adapter. When the host is YuyueLT and there is no data, it reports one row and
 * shows a placeholder layout. Otherwise each row shows the expected date split into day and
 * year-month, the appointment number, the dealer name, a status label and a rate button. Tapping
 * an active rate button opens YuyueRateT for a result with request code 301.
 */
package com.syrovel.chevy.t.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.car.YuyueLT;
import com.syrovel.chevy.t.car.YuyueRateT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.MyButton;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 预约列表
 *
 */
public class YuyueAdapter extends JsonArrayAdapter implements View.OnClickListener {

	private BaseT baseT;

	public YuyueAdapter(Activity t) {
		super(t);
		// The constructor accepts any Activity but casts it to BaseT, so the host must extend
		// BaseT.
		baseT = (BaseT) t;
	}
	
	@Override
	public int getCount() {
		// One row is reported for the placeholder so the empty list still shows a message row.
		return showNoDatas() ? 1 : super.getCount();
	}
	
	private boolean showNoDatas(){
		return baseT instanceof YuyueLT && (getDatas() == null || getDatas().length() == 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// convertView is ignored and a new view is inflated on every call because rows use two
		// different layouts; as a result, no tag or listener carries over from an earlier row.
		if(showNoDatas()){
			view = mInflater.inflate(R.layout.yuyue_list_no_datas_cell, null);
		}else{
			view = mInflater.inflate(R.layout.yuyue_list_cell, null);
			
			
			final TextView dayTxt = (TextView) ViewHolder.get(view,
					R.id.yuyue_date_day_txt);
			final TextView dateTxt = (TextView) ViewHolder.get(view,
					R.id.yuyue_date_year_month_txt);
			final TextView orderTxt = (TextView) ViewHolder.get(view,
					R.id.yuyue_order_txt);
			final TextView dealerTxt = (TextView) ViewHolder.get(view,
					R.id.yuyue_dealer_txt);
			final TextView statusTxt = (TextView) ViewHolder.get(view,
					R.id.yuyue_status_txt);
			final MyButton rateBtn = (MyButton) ViewHolder.get(view,
					R.id.yuyue_rate_btn);
			
			final JSONObject each = (JSONObject) getItem(position);
			String dateString = each.optString("expectdatetime");
			Date date = new Date(DateUtil.parseToLong(dateString));
			String dayString = new SimpleDateFormat("dd日").format(date);
			String yearMonthString = new SimpleDateFormat("yyyy年MM月").format(date);
			dayTxt.setText(dayString);
			dateTxt.setText(yearMonthString);
			orderTxt.setText(String.format("预约号:%s", each.optString("orderid")));
			dealerTxt.setText(AppService.getDealerNameById(each.optString("dealerid")));
			// Status 0 is shown as 1, and the label is ORDER_STATUS_CN[status-1], so status 4
			// shows entry 3.
			int status = each.optInt("status");
			if(status == 0)
				status = 1;
			statusTxt.setText(Constants.ORDER_STATUS_CN[status-1]);
			
			//保养，预约成功后显不显示
			if(status < 4){
				// Below 4 the button is hidden but keeps its space in the row; from 4 upward it is
				// visible.
				rateBtn.setVisibility(View.INVISIBLE);
			}else{
				rateBtn.setVisibility(View.VISIBLE);
			}
			// Only status 4 gets the tap handler and the rate drawable; any status above 4 shows
			// the rated drawable with no handler.
			if(status == 4 ){
				//未评价
				rateBtn.setTag(each);
				rateBtn.setOnClickListener(this);
				rateBtn.setBackgroundResource(R.drawable.yuyue_rate_btn);
			}else{
				rateBtn.setBackgroundResource(R.drawable.yuyue_rated_btn);
			}
		}
		return view;
	}
	
	@Override
	public void onClick(View v) {
		final JSONObject each = (JSONObject) v.getTag();
		// Request code 301 lets the host match the rating screen's result when it returns.
		baseT.open(YuyueRateT.class, 301, "data", each);
	}
}
