/*
 * City picker: a list whose first row is a search cell and whose remaining rows are cities from
 * the shared App.gAllCity, with a side bar for jumping between sections. When that list is not
 * loaded yet, a local task fills it in doTask, and taskDone hands it to the adapter. Typing in the
 * search cell filters cities through the adapter's Filter and hides the side bar. Tapping a city,
 * or the located city shown in the search cell, returns it in the "city" extra with result code
 * 200 and goes back.
 */
package com.syrovel.chevy.t.sub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.mode.CityMode;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CityLT extends BaseT {

	@ViewInject(R.id.listview)
	private ListView listView;

	@ViewInject(R.id.sideBar)
	private SideBar sideBar;

	private CityAdapter cityAdapter;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		this.addTextViewByIdAndStr(R.id.navi_title_txt, "全部城市");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		initNaviHeadView();

		cityAdapter = new CityAdapter(this);
		// App.gAllCity may still be null here; the adapter then shows only the search row until
		// taskDone supplies the list.
		cityAdapter.setup(App.gAllCity);
		listView.setAdapter(cityAdapter);
		sideBar.setListView(listView);

		if (App.gAllCity == null) {
			executeLocal(0, "请稍等...");
		}
	}

	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		// Stores the loaded cities in the shared App.gAllCity, so later visits skip the loading
		// task.
		App.gAllCity = AppService.getCitys();
		return super.doTask(taskId, params);
	}

	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		cityAdapter.setup(App.gAllCity);
	}

	/**
	 * Adapter positions are shifted by one: position 0 is the search cell and position n shows
	 * datas[n - 1].
	 */
	public class CityAdapter extends BaseAdapter implements SectionIndexer {

		private SparseIntArray positionOfSection;
		private SparseIntArray sectionOfPosition;
		private List<CityMode> datas;
		private LayoutInflater mInflater;

		public CityAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void setup(List<CityMode> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				// Placeholder for the search row, so getItem(position - 1) at position 1 returns a
				// non-null item.
				return new CityMode();
			}
			return datas.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// The count includes the search row, so it is 1 when data is null or a filter matches
			// nothing.
			return datas == null ? 1 : datas.size() + 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types stop a recycled search cell from being reused for a city row and the
			// reverse, which lets the search cell be wired only when it is first inflated.
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (position == 0) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.city_list_search_cell, null);
					final EditText searchEt = (EditText) convertView.findViewById(R.id.search_content_edittext);
					final TextView gpsCityTxt = (TextView) convertView.findViewById(R.id.gps_city_txt);
					gpsCityTxt.setText(String.format("您所在的城市:%s", StringUtils.isBlank(App.gLocation.city) ? "未知"
							: App.gLocation.city));
					searchEt.setFocusable(true);
					searchEt.setFocusableInTouchMode(true);
					searchEt.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							String filterText = null;
							if (s == null) {
								filterText = null;
							} else {
								filterText = (s + "").toLowerCase();
							}
							getFilter().filter(filterText);

							if (s.length() > 0) {
								sideBar.setVisibility(View.GONE);
							} else {
								sideBar.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					gpsCityTxt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the located city does nothing while no location city is
							// known.
							if (!StringUtils.isBlank(App.gLocation.city)) {
								pickCallBack(App.gLocation.city);
							}
						}
					});
				}

			} else {

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.city_list_cell, null);
				}

				final LinearLayout cityLayout = (LinearLayout) ViewHolder.get(convertView, R.id.city_layout);
				final TextView headerTxt = (TextView) ViewHolder.get(convertView, R.id.city_header_txt);
				final TextView nameTxt = (TextView) ViewHolder.get(convertView, R.id.city_name_txt);
				final ImageView selectedImg = (ImageView) ViewHolder.get(convertView, R.id.selected_img);

				final CityMode city = (CityMode) getItem(position);

				nameTxt.setText(city.getCityName());

				// The check mark appears on the row whose name equals the "city" extra this screen
				// was opened with.
				selectedImg.setVisibility(StringUtils.equals(getIntentString("city"), city.getCityName()) ? View.VISIBLE
						: View.GONE);

				// A header is shown on the first row of each group, meaning when this city's
				// header differs from the previous row's; an empty header stays hidden, and "热" is
				// shown as "热门城市".
				if (position == 0 || (city.getHeader() != null && !city.getHeader().equals(((CityMode)
				// 当前一个section和后一个section不同时，说明这是新的section，需要显示
						getItem(position - 1)).getHeader()))) {

					if ("".equals(city.getHeader())) {
						headerTxt.setVisibility(View.GONE);
					} else {
						headerTxt.setVisibility(View.VISIBLE);
						headerTxt.setText("热".equals(city.getHeader()) ? "热门城市" : city.getHeader());
					}

				} else {
					headerTxt.setVisibility(View.GONE);
				}

				cityLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pickCallBack(city.getCityName());
					}
				});

			}
			return convertView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// positionOfSection and sectionOfPosition are built only in getSections, so that
			// method must have run before these lookups.
			return positionOfSection.get(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			return sectionOfPosition.get(position);
		}

		@Override
		public Object[] getSections() {

			// Rebuilds both maps on every call. Sections start with "热" at position 0, and each
			// time a city's header differs from the last section, a new section begins at that
			// position. Example: headers 热, 热, A, A, B at positions 1 to 5 give sections [热, A,
			// B], positionOfSection {0→0, 1→3, 2→5}, and positions 0, 1 and 2 map to section 0,
			// positions 3 and 4 to section 1, and position 5 to section 2.
			positionOfSection = new SparseIntArray();
			sectionOfPosition = new SparseIntArray();
			int count = getCount();
			List<String> list = new ArrayList<String>();
			list.add("热");
			positionOfSection.put(0, 0);
			sectionOfPosition.put(0, 0);
			for (int i = 1; i < count; i++) {

				CityMode city = (CityMode) getItem(i);
				String header = city.getHeader();

				ALog.i("city adapter getsection getHeader:" + header + " name:" + city.getCityName());

				if (list.get(list.size() - 1) != null && !list.get(list.size() - 1).equals(header)) {
					list.add(header);
					positionOfSection.put(list.size() - 1, i);
				}
				sectionOfPosition.put(i, list.size() - 1);
			}
			return list.toArray(new String[list.size()]);
		}

		private Filter mFilter;
		/**
		 * Unfiltered snapshot taken on the first filter run; later filters and the reset for empty
		 * text all start from it, not from datas.
		 */
		private ArrayList<CityMode> mOriginalValues;

		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;

		}

		private class ArrayFilter extends Filter {
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				datas = (List<CityMode>) results.values;
				// An empty result invalidates the list, which still shows the search row because
				// getCount adds one.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (mOriginalValues == null) {
					synchronized (lock) {
						mOriginalValues = new ArrayList<CityMode>(datas);

					}
				}

				// Non-empty text keeps, in their original order, the cities whose toString()
				// contains the lower-cased text; empty or null text restores a copy of the whole
				// snapshot.
				if (prefix != null && prefix.toString().length() > 0) {
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<CityMode> values = mOriginalValues;
					int count = values.size();

					ArrayList<CityMode> newValues = new ArrayList<CityMode>(count);

					for (int i = 0; i < count; i++) {
						CityMode value = values.get(i);
						if (value.toString().contains(prefixString)) {
							newValues.add(value);

						}
					}

					results.values = newValues;
					results.count = newValues.size();
				} else {
					synchronized (lock) {
						ArrayList<CityMode> list = new ArrayList<CityMode>(mOriginalValues);
						results.values = list;
						results.count = list.size();
					}

				}
				return results;
			}
		}

		private final Object lock = new Object();

	}

	private void pickCallBack(String city) {
		this.setResult(200, new Intent().putExtra("city", city));
		goBack();
	}

}
