/*
 * Shows the user's saved destinations as a two-section list and starts navigation or destination
 * entry when a row is tapped. Section 0 always has two fixed rows, home and company, each looked
 * up from AppService every time its row is bound. Section 1 lists the common places that loadDatas
 * stores in datas on each resume. A tap on a row with no stored place opens NaviAimInputT with
 * that row's POI type. Otherwise the place is wrapped as a one-item PoiItem list and handed to
 * NaviStartT.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.sectionlist.FlowHeaderListView;
import com.syrovel.chevy.widgets.sectionlist.SectionedBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用目的地
 */
public class NaviUsedT extends BaseT{
	@ViewInject(R.id.header_listview)
	private FlowHeaderListView listView;
	private NaviAdapter naviAdapter;
	/**
	 * Null until the first onResume; the adapter reads this field directly, so replacing it and
	 * calling notifyDataSetChanged is enough to refresh.
	 */
	private List<PoiMode> datas;
	
	@Override
	protected void initNaviHeadView(){
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "常用目的地");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_header_listview);
		initNaviHeadView();
		// Built before any data is loaded: while datas is null, section 1 counts 0 rows and
		// section 0 still shows its two rows.
		naviAdapter = new NaviAdapter(INSTANCE);
		listView.setAdapter(naviAdapter);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Reloading on every resume lets places added or changed in screens opened from here show
		// up on return.
		loadDatas();
	}
	
	private void loadDatas(){
		datas = AppService.getNaviByType(Constants.POI_TYPE_COMMON);
		naviAdapter.notifyDataSetChanged();
	}
	
	private class NaviAdapter extends SectionedBaseAdapter<PoiMode>{
		private LayoutInflater mInflater;
		
		public NaviAdapter(Context context) {
			super(context);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public PoiMode getItem(final int section, final int position) {
			// Section 0 rows have no backing list entry, so this yields null there; in section 1
			// the position indexes datas directly.
			return (section!=0&&datas!=null)?datas.get(position):null;
		}
		
		@Override
		public long getItemId(int section, int position) {
			return 0;
		}
		@Override
		public int getSectionCount() {
			return 2;  // 两个section
		}
		
		@Override
		public int getCountForSection(int section) {
			// For example, with three stored common places, section 0 has 2 rows and section 1 has
			// 3, so 5 item rows sit under the two headers.
			return section==0?2:(datas==null?0:datas.size());
		}
		
		@Override
		public ViewGroup getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.signle_txt_selection_cell, null);
			}
			TextView titleTxt = ViewHolder.get(convertView,R.id.name_txt);
			titleTxt.setPadding(10, 20, 0,0);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			titleTxt.setText(section==0?"首屏显示常用地点":"其他常用地点");
			convertView.setBackgroundResource(R.color.transparent);
			return (ViewGroup)convertView;
		}
		
		@Override
		public int getSectionHeaderViewType(int section) {
			return 0;
		}
		
		@Override
		public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.navi_used_cell, null);
			}
            TextView nameTxt = ViewHolder.get(convertView, R.id.name_txt);
            ImageView imageView = ViewHolder.get(convertView, R.id.image_view);
            final PoiMode model;
            if(section==0){
            		// Position 0 queries the home type and position 1 the company type, taking the
            		// first match; with none stored, model is null and a tap leads to the input
            		// screen.
            		List<PoiMode> models = AppService.getNaviByType(position==0?Constants.POI_TYPE_HOME:Constants.POI_TYPE_COMPANY);
            		model = (models==null||models.size()<=0)?null:models.get(0);
            		imageView.setImageResource(position==0?R.drawable.local_sofa:R.drawable.local_bag);
            		nameTxt.setText(position==0?"家":"公司");
            }else{
            		model = getItem(section,position);
            		nameTxt.setText(model.getName());
            		imageView.setImageResource(R.drawable.local_clock);
            }
            // A new listener is set on every bind, replacing the one left on a recycled view, so
            // it always captures this row's model, section and position.
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Section 0 rows pass home or company by position; every section 1 row passes
					// the common type.
					naviAimTap(model,(section==0)?(position==0?Constants.POI_TYPE_HOME:Constants.POI_TYPE_COMPANY):Constants.POI_TYPE_COMMON);
				}
			});
            return convertView;
		}
	}
	

	private void naviAimTap(PoiMode model,int type){
		if(model==null){
			open(NaviAimInputT.class,"feature",type);
		}else{
			// NaviStartT receives the same one-element list shape that search screens send, built
			// from the stored id, coordinates, name and address.
			List<PoiItem> pois = new ArrayList<PoiItem>();
			PoiItem poi = new PoiItem(model.getpId(), new LatLonPoint(model.getLat(), model.getLng()), model.getName(), model.getAddress());
			pois.add(poi);
			Intent intent = new Intent(INSTANCE, NaviStartT.class);
			// The feature extra here is the stored place's own type, not the type argument, which
			// is only used on the input path.
			intent.putExtra("feature", model.getType());
			intent.putExtra("datas", (Serializable) pois);
			startActivity(intent);
			openTransition();
		}
	}
}
