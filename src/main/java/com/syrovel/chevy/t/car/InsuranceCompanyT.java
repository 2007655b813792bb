/*
 * Lets the user pick an insurance company from a list read from a raw JSON array resource and
 * returns the choice. onCreate copies the array's strings into datas, sorts them and binds the
 * adapter. The company passed in the "data" extra gets a check mark. A tap returns the entry
 * without its first character as result code 200 in the "data" extra, then leaves the screen.
 */
package com.syrovel.chevy.t.car;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

public class InsuranceCompanyT extends BaseT implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.listview)
	private ListView listView;
	private CompanyAdapter companyAdapter;
	private String currentCompany;

	private final List<String> datas = new ArrayList<String>();

	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "保险公司");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_listview);
		initNaviHeadView();
		// Compared with entries after their first character is removed, so the check mark shows
		// only when the caller passes the name in that form; null matches nothing.
		currentCompany = getIntentString("data");
		JSONArray companys = AppService
				.readRawDatas(R.raw.insurance_company);

		for (int i = 0; i < companys.length(); i++) {
			datas.add(companys.optString(i));
		}

		// String.compareTo orders by UTF-16 code units, so the prefix character decides the order
		// first and the rest of the name breaks ties.
		Collections.sort(datas, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}

		});
		companyAdapter = new CompanyAdapter(INSTANCE);
		listView.setAdapter(companyAdapter);
	}

	@Override
	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem already strips the prefix, so the returned name has the same form as the
		// incoming "data" extra.
		String data = (String)companyAdapter.getItem(position);
		setResult(200, new Intent().putExtra("data", data));
		goBack();
	}

	private class CompanyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CompanyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.signle_txt_selection_cell, null);
			}

			TextView nameTxt = ViewHolder.get(convertView, R.id.name_txt);
			ImageView checkImg = ViewHolder.get(convertView, R.id.selected_img);
			String each = (String) getItem(position);
			nameTxt.setText(each);
			checkImg.setVisibility(StringUtils.equals(each, currentCompany) ? View.VISIBLE
					: View.GONE);

			return convertView;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// the first character of each raw entry is a sort prefix, not part of the name
		@Override
		public Object getItem(int position) {
			// Each entry must have at least one character; substring(1) throws on an empty string.
			return datas.get(position).substring(1);
		}

	}
}
