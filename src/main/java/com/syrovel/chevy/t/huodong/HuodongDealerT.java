/*
 * Shows a sectioned list of the dealers for one activity. The host dealer comes from the "data"
 * JSON extra, and the supporting dealers come from three parallel comma lists in the same object.
 * In pick mode, the row whose id matches the "dealer" extra is shown checked, and tapping any row
 * sends that row's id and name back to the caller and closes the screen. Otherwise, tapping a row
 * looks the dealer up by id and opens SiteDT with it. onCreate fills every field the adapter reads
 * before attaching the adapter.
 */
package com.syrovel.chevy.t.huodong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.site.SiteDT;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.sectionlist.FlowHeaderListView;
import com.syrovel.chevy.widgets.sectionlist.SectionedBaseAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongDealerT extends BaseT {
    @ViewInject(R.id.header_listview) private FlowHeaderListView listView;
    private DealerAdapter dealerAdapter;
    private boolean pickMode; // 挑选模式
    /**
     * Set only in pick mode and stays null otherwise. getItemView checks it for null before
     * comparing ids.
     */
    private JSONObject dealer; // pickMode 选中的经销商
    private JSONObject data;
    /**
     * Its length decides whether the supporting section exists and how many rows it has.
     */
    private String[] subIds;
    private String[] subNames;
    private String[] subAddresss;
    
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, pickMode ? "报名经销商" : "活动经销商");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_header_listview);
        // This must be read before initNaviHeadView at the next steps, because the title text is
        // chosen from it.
        pickMode = getIntentBoolean("pickMode");
        if (pickMode) {
            dealer = AppUtil.toJsonObject(getIntentString("dealer"));
        }
        initNaviHeadView();
        // Section 0 rows read the host keys from this object, so it must be set before the adapter
        // is attached below.
        data = AppUtil.toJsonObject(getIntentString("data"));
        // The three comma lists are read with the same index, so they must have the same number of
        // entries. A shorter name or address list throws in getItemView. Empty entries are kept, so
        // a dealer with an empty name or address keeps the lists in step. A missing key gives an
        // empty array.
        subIds = StringUtils.splitPreserveAllTokens(data.optString("supportdealerid"), ",");
        subNames = StringUtils.splitPreserveAllTokens(data.optString("supportdealername"), ",");
        subAddresss = StringUtils.splitPreserveAllTokens(data.optString("supportdealeraddress"), ",");
        // The adapter reads data, the three arrays, pickMode and dealer straight from the
        // enclosing activity, so all of them are assigned above this line.
        dealerAdapter = new DealerAdapter(INSTANCE);
        listView.setAdapter(dealerAdapter);
    }
    
    /**
     * The caller gets result code 200, with the dealer's id and name as a JSON string under the
     * "dealer" extra.
     */
    private void pickBack(JSONObject dealer) {
        setResult(200, new Intent().putExtra("dealer", dealer.toString()));
        goBack();
    }
    
    /**
     * Section 0 always holds exactly one row, the host dealer. Section 1 holds one row per entry
     * in subIds.
     */
    private class DealerAdapter extends SectionedBaseAdapter<String> {
        private LayoutInflater mInflater;
        
        public DealerAdapter(Context context) {
            super(context);
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getSectionCount() {
            // A missing or empty "supportdealerid" splits to an empty array, so only the host
            // section is shown. "7,8" gives two sections.
            return subIds == null || subIds.length == 0 ? 1 : 2; // 只有一个主办
        }
        
        @Override
        public int getCountForSection(int section) {
            // For example, "7,8,9" gives one host row in section 0 and three rows in section 1.
            return section == 0 ? 1 : subIds == null ? 0 : subIds.length;
        }
        
        @Override
        public ViewGroup getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_left_image_right_txt_selection_cell, null);
            }
            // Background, text colour, icon and title are all reset on every call, so a recycled
            // header shows the right section.
            convertView.setBackgroundResource(R.color.bg_color); // section setup
            final ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.image_view);
            final TextView titleTxt = (TextView) ViewHolder.get(convertView, R.id.title_txt);
            titleTxt.setTextColor(AndroidUtil.getColorStateList(R.color.black));
            int iconId = section == 0 ? R.drawable.huodong_dt_d0 : R.drawable.huodong_dt_d1;
            String title = section == 0 ? "主办经销商" : "协办经销商"; // section content
            imageView.setImageResource(iconId);
            titleTxt.setText(title);
            return (ViewGroup) convertView;
        }
        
        @Override
        public String getItem(int section, int position) {
            // Rows are built from the activity fields in getItemView, so neither the item value
            // nor the id is consulted.
            return null;
        }
        
        @Override
        public long getItemId(int section, int position) {
            return 0;
        }
        
        @Override
        public int getSectionHeaderViewType(int section) {
            // There is only one header view type, so a recycled header can be reused for either
            // section.
            return 0;
        }
        
        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.huodong_dealer_cell, null);
            }
            final TextView nameTxt = (TextView) ViewHolder.get(convertView, R.id.name_txt);
            final TextView addressTxt = (TextView) ViewHolder.get(convertView, R.id.address_txt);
            final ImageView imageView = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
            // Both branches set these values, and they are copied into finals below for the click
            // listener.
            String dealerId = null; // item content
            String name = null;
            if (section == 0) {
                // 主办经销商
                dealerId = data.optString("hostdealerid");
                name = data.optString("hostdealername");
                nameTxt.setText(name);
                addressTxt.setText(data.optString("hostdealeraddress"));
            } else {
                // The same position indexes all three arrays. Entry i of each list describes the
                // same supporting dealer.
                dealerId = subIds[position];
                name = subNames[position];
                nameTxt.setText(name);
                addressTxt.setText(subAddresss[position]);
            }
            
            if (!pickMode) {
                imageView.setImageResource(R.drawable.right_arrow);
            } else {
                // For example, with dealer {"id":"8"}, only the row whose id is "8" shows the
                // checked icon. Every other row shows unchecked.
                boolean checked = dealer != null && StringUtils.equals(dealerId, dealer.optString("id"));
                imageView.setImageResource(checked ? R.drawable.checked : R.drawable.unchecked);
            }
            
            final String clickDealerId = dealerId;
            final String clickName = name;
            // A new listener is set on every bind and captures this row's id and name. A recycled
            // view therefore never keeps an earlier row's values.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pickMode) {
                        JSONObject dealer = new JSONObject();
                        // If a put throws, the exception is swallowed and the partly filled object
                        // is still sent back.
                        try {
                            dealer.put("id", clickDealerId);
                            dealer.put("name", clickName);
                        } catch (JSONException e) {
                        }
                        pickBack(dealer);
                    } else {
                        // 查看经销商信息
                        JSONObject dealer = AppService.getDealerById(clickDealerId);
                        open(SiteDT.class, "data", dealer);
                    }
                }
            });
            return convertView;
        }
        
    }
    
}
