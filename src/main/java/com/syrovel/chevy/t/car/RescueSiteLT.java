/*
 * Lists the dealers for the current city, each row with an address, an optional distance and a
 * call button. onCreate loads the city's dealers once through AppService and passes
 * featureContainer along with that call; the adapter reads both. A spacer header is added only
 * when there are rows. A footer shows the city's dealer count and opens SiteLT for that city.
 * Tapping a row opens SiteDT with that row's JSON.
 */
package com.syrovel.chevy.t.car;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.site.SiteDT;
import com.syrovel.chevy.t.site.SiteLT;
import com.syrovel.chevy.util.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class RescueSiteLT extends BaseT implements AdapterView.OnItemClickListener{
	@ViewInject(R.id.listview)
	private ListView listView;

	private Map<String, String> featureContainer = new HashMap<String, String>();
	private List<JSONObject> datas;
	private SiteAdapter siteAdapter;
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "24小时紧急救援");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		final int bgColor = getResources().getColor(R.color.bg_color);
		findViewById(R.id.root_view).setBackgroundColor(bgColor);
		initNaviHeadView();
		listView.setDivider(null);
		final String city = App.getGCity();
		// Cleared so the map handed to getDealerByCity starts empty; the adapter takes its row
		// count and its name prefixes from this map.
		featureContainer.clear();
		datas = AppService.getDealerByCity(city, featureContainer);
		siteAdapter = new SiteAdapter(INSTANCE);
		// The header must be added before setAdapter; it exists only when there are rows, and
		// onItemClick treats position 0 as that header.
		if(siteAdapter.getCount()>0){
			TextView headerView = new TextView(INSTANCE);
			headerView.setBackgroundColor(bgColor);
			// A 55-pixel spacer row in the page background colour, so the first dealer does not
			// sit against the title bar.
			headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 55));
			listView.addHeaderView(headerView);
		}
		View footerView = getLayoutInflater().inflate(R.layout.my_car_rescue_site_footer_cell, null);
		TextView dealerCountTxt = (TextView)footerView.findViewById(R.id.resuce_dealer_count_txt);
		// The footer count comes from a separate getDealerCountByCity call, not from the number of
		// rows listed.
		dealerCountTxt.setText(String.format("%d", AppService.getDealerCountByCity(city)));
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(SiteLT.class, "city", city);
			}
		});
		listView.addFooterView(footerView);
		listView.setAdapter(siteAdapter);
	}
	@OnItemClick(R.id.listview)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by the header: tapping position 3 opens item 2.
		if(position != 0)
			open(SiteDT.class, "data", siteAdapter.getItem(position-1));
	}
	private class SiteAdapter extends BaseAdapter{
		public SiteAdapter(Context context) {
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.my_car_rescue_site_cell, null);
			TextView dealerNameTxt = ViewHolder.get(convertView, R.id.dealer_name_txt);
			TextView dealerAddressTxt = ViewHolder.get(convertView, R.id.dealer_address_txt);
			TextView distanceTxt = ViewHolder.get(convertView, R.id.distance_txt);
			TextView callBtnTxt = ViewHolder.get(convertView, R.id.call_btn_txt);
			
			final JSONObject each = (JSONObject) getItem(position);
			String feature = featureContainer.get(each.optString("dealerid"));
			String showName = null;
			// A dealer with an entry in featureContainer gets that text prefixed in colour #fcbd32
			// through Html.fromHtml; otherwise the plain name is shown.
			if(feature == null)
				showName = each.optString("dealername");
			else 
				showName = String.format("<font color=\"#fcbd32\">%s</font>%s", feature, each.optString("dealername"));
			dealerNameTxt.setText(Html.fromHtml(showName));
			dealerAddressTxt.setText(each.optString("dealeraddress"));
			// A latitude above zero is taken as a known location; otherwise the text is blanked so
			// a recycled row does not keep an old distance.
			if(App.gLocation.lat > 0){
				String distance = AppService.getShowDistance(AppService.distanceFrom(each));
				distanceTxt.setText(distance);
			}else distanceTxt.setText("");
			
			callBtnTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = each.optString("dealerteljiuyuan");
					// A blank rescue number makes the button do nothing.
					if(StringUtils.isNotBlank(phone))
						tel(phone);
				}
			});
			
			return convertView;
		}
		@Override
		public int getCount() {
			return featureContainer.size();
		}
		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
	}
}
