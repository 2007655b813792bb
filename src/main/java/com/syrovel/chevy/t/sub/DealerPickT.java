/*
 * Dealer picker: lists the dealers AppService returns for the "city" extra and marks the one whose
 * dealerid matches the JSON passed in the "dealer" extra. Tapping a row returns that dealer's JSON
 * text in the "dealer" extra with result code 200 and goes back.
 */
package com.syrovel.chevy.t.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ViewHolder;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DealerPickT extends BaseT implements android.widget.AdapterView.OnItemClickListener {

	@ViewInject(R.id.listview)
	private ListView listView;

	private DealerAdapter dealerAdapter;

	/**
	 * Currently chosen dealer, parsed from the "dealer" extra; getView reads its dealerid for
	 * every row.
	 */
	private JSONObject dealer;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		this.addTextViewByIdAndStr(R.id.navi_title_txt, "选择服务站");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();

		this.dealer = AppUtil.toJsonObject(getIntentString("dealer"));
		this.dealerAdapter = new DealerAdapter(INSTANCE, R.layout.signle_txt_selection_cell, AppService
				.getDealerByCity(this.getIntentString("city")));
		this.listView.setAdapter(this.dealerAdapter);
	}

	@OnItemClick(R.id.listview)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final JSONObject data = this.dealerAdapter.getItem(position);
		setResult(200, new Intent().putExtra("dealer", data.toString()));
		goBack();
	}

	public class DealerAdapter extends ArrayAdapter<JSONObject> {

		private LayoutInflater mInflater;
		private int resource;

		public DealerAdapter(Context context, int resource, List<JSONObject> datas) {
			super(context, resource, datas);
			this.resource = resource;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates from the layout given to the constructor only when no recycled cell is
				// offered.
				convertView = this.mInflater.inflate(this.resource, null);
			}

			final TextView txt = (TextView) ViewHolder.get(convertView, R.id.name_txt);
			final ImageView img = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
			final JSONObject each = getItem(position);

			txt.setText(each.optString("dealername"));
			// Dealers are compared by dealerid as text, so a row is checked only when its id
			// string equals that of the dealer passed in.
			boolean checked = StringUtils.equals(dealer.optString("dealerid"), each.optString("dealerid"));
			img.setVisibility(checked ? View.VISIBLE : View.GONE);

			return convertView;
		}
	}

}
