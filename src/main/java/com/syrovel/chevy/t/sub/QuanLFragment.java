/*
 * Lists the user's coupons in a pull-to-refresh list with four tabs: all, unused, used and
 * expired. One request loads every coupon into allQuanDatas, and switching tabs only refilters
 * that array in loadDatas. loadDatas classifies each coupon with getQuanType, fills showQuanDatas
 * for the adapter and updates the three count badges. taskDone also stores the newest "gottime"
 * per user in shared preferences, clears the global unread-coupon flag and notifies the parent
 * MyAccountT. paused holds off rebuilding until onResume, and taskRunning keeps pull-to-refresh
 * from starting a second request.
 */
package com.syrovel.chevy.t.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class QuanLFragment extends BaseFragment {

    private int tabIndex; // 全部，0，未使用=1，已使用=2，已过期=3
    /**
     * tabIds and tabTxts are parallel arrays, and a tab's position equals the type from
     * getQuanType (1 to 3), with 0 meaning all.
     */
    private final int[] tabIds = new int[] { R.id.tab_0_txt, R.id.tab_1_txt, R.id.tab_2_txt, R.id.tab_3_txt };
    private final String[] tabTxts = new String[] { "全部", "未使用", "已使用", "已过期" };

    @ViewInject(R.id.tab_1_unread_count_txt)
    private TextView tab1CountTxt;
    @ViewInject(R.id.tab_2_unread_count_txt)
    private TextView tab2CountTxt;
    @ViewInject(R.id.tab_3_unread_count_txt)
    private TextView tab3CountTxt;

    @ViewInject(R.id.refresh_listview)
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;

    private JSONArray allQuanDatas; // 由于只用请求一次API所以数据总是全部在这，切换时筛选
    private JSONArray showQuanDatas; // 需要显示的，经过筛选
    private QuanAdapter mAdapter;
    private TextView noDataHintTxt;

    /**
     * Set in doTask and cleared in taskDone; while it is true, fetchDatas only ends the refresh
     * animation.
     */
    private boolean taskRunning;
    private boolean paused;

    /**
     * Both "gottime" and "endtime" are parsed with this pattern, and values in any other layout
     * fail to parse.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.account_fragment, container, false);
        ViewUtils.inject(this, contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                fetchDatas();
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(5);

        // The ad view is added as a header only when the host activity is MyAccountT and it has
        // one.
        if (mBaseT instanceof MyAccountT) {
            MyAccountT parentT = (MyAccountT) mBaseT;
            View adView = parentT.getOrderAdView();
            if (adView != null) {
                mListView.addHeaderView(adView);
            }
        }

        mAdapter = new QuanAdapter(mBaseT);
        mListView.setAdapter(mAdapter);

        // Inflated once and reused as the list footer; loadDatas adds or removes it depending on
        // whether the filtered list is empty.
        noDataHintTxt = (TextView) mBaseT.getLayoutInflater().inflate(R.layout.no_datas_textview, null);
        noDataHintTxt.setText("没有优惠券记录");

        // The count badges stay hidden until loadDatas has counted coupons of each type.
        tab1CountTxt.setVisibility(View.GONE);
        tab2CountTxt.setVisibility(View.GONE);
        tab3CountTxt.setVisibility(View.GONE);

        for (int i = 0; i < tabIds.length; i++) {
            TextView tabTxt = (TextView) contentView.findViewById(tabIds[i]);
            tabTxt.setText(tabTxts[i]);
            tabTxt.setOnClickListener(this);
        }
        // tabIndex starts at 0, so "all" is selected first; allQuanDatas is still null here, so
        // the list starts empty with the hint footer until the request from doTask returns.
        tabChanged(tabIds[tabIndex]);
        doTask();
    }

    private void fetchDatas() {
        // A request is already in flight, so only the pull animation is ended and no second
        // request starts.
        if (taskRunning) {
            mPullToRefreshListView.onRefreshComplete();
        } else {
            if (mBaseT.isNetOk()) {
                executeWeb(0, null);
            } else {
                toast("网络异常，请检查您的网络设置！");
                mPullToRefreshListView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click that reaches here counts as a tab click; an id not in tabIds deselects all
        // tabs and leaves tabIndex unchanged.
        tabChanged(v.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // a reply that came while paused is shown now
        loadDatas();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While this is true, loadDatas returns without touching the list.
        paused = true;
    }

    private void tabChanged(int selectedId) {
        for (int i = 0; i < tabIds.length; i++) {
            TextView tabTxt = (TextView) contentView.findViewById(tabIds[i]);
            boolean selected = tabIds[i] == selectedId;
            tabTxt.setSelected(selected);
            if (selected) {
                // tabIndex changes only when a tab id matches the clicked view.
                tabIndex = i;
            }
        }

        loadDatas();
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Always fetches every coupon (argument 0); filtering by tab happens locally in loadDatas.
        taskRunning = true;
        return HttpService.getUserCoupons(0);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        taskRunning = false;
        // The pull animation ends on every outcome, including a null result or a failure.
        mPullToRefreshListView.onRefreshComplete();

        if (result == null) {
            toast("访问失败，请稍后重试！");
        } else {
            if (result.isSuccess()) {
                allQuanDatas = AppUtil.toJsonArray((String) result.payload);
                if (allQuanDatas != null && allQuanDatas.length() > 0) {
                    // maxTs is the newest "gottime" in milliseconds; unparsable entries are logged
                    // and skipped, so if none parse it stays 0.
                    long maxTs = 0;
                    for (int i = 0; i < allQuanDatas.length(); i++) {
                        JSONObject data = allQuanDatas.optJSONObject(i);
                        String gottime = data.optString("gottime");
                        Date date = null;
                        try {
                            date = dateFormat.parse(gottime);
                        } catch (ParseException e) {
                            ALog.e(e);
                        }
                        if (date != null) {
                            maxTs = Math.max(maxTs, date.getTime());
                        }
                    }
                    // The key is per user, e.g. user 42 uses "42_quan_max_ts"; the stored value is
                    // written only when a newer maxTs appears, so it only grows.
                    long value = getLongSp(String.format("%d_quan_max_ts", App.getUserId()), 0);
                    // A coupon newer than the last recorded one updates the parent's unread view
                    // and saves the new maximum.
                    if (value < maxTs) {
                        if (mBaseT instanceof MyAccountT) {
                            ((MyAccountT) mBaseT).updateQuanUnreadView(false);
                        }
                        setSp(String.format("%d_quan_max_ts", App.getUserId()), maxTs);
                    }
                    // The unread flag is cleared and the change broadcast for every non-empty
                    // reply, even when no coupon is newer.
                    App.gHaveUnreadQuan = false;

                    ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_QUAN_UNREAD_CHANGE, null);
                }
                // Runs for every successful reply; an empty one clears the list but leaves the
                // unread state unchanged.
                loadDatas();
            } else {
                toast(result.returnMsg);
            }
        }
    }

    /**
     * @return 1：未使用，2：已使用，3：已过期
     */
    private int getQuanType(JSONObject data) {
        int status = data.optInt("status"); // 状态，1未使用 2已使用
        String validtime = data.optString("endtime"); // 有效期至
        // Stays 1 (unused) when "endtime" cannot be parsed and status is not 2. It also stays 1
        // when status is neither 1 nor 2, or when the end time equals the current time. Status 2
        // yields 2 whatever the end time, even a missing one.
        int type = 2 == status ? 2 : 1;
        try {
            Date date = dateFormat.parse(validtime);
            // For example, status 1 with an end time a day ahead gives 1, and with an end time an
            // hour past gives 3.
            if (1 == status && date.getTime() > System.currentTimeMillis()) {
                type = 1;
            } else if (2 == status) {
                type = 2;
            } else if (1 == status && date.getTime() < System.currentTimeMillis()) {
                type = 3;
            }
        } catch (ParseException e) {
        }
        return type;
    }

    private void loadDatas() {
        // While paused nothing is rebuilt; onResume rebuilds the list.
        if (!paused) {
            // Rebuilt from scratch on each call, so the previous tab's filtering leaves nothing
            // behind.
            showQuanDatas = new JSONArray();
            int type1Count = 0;
            int type2Count = 0;
            int type3Count = 0;
            for (int i = 0; allQuanDatas != null && i < allQuanDatas.length(); i++) {
                JSONObject each = allQuanDatas.optJSONObject(i);
                int quanType = getQuanType(each);
                // Tab 0 keeps every coupon in server order; tabs 1 to 3 keep only coupons whose
                // type equals the tab index.
                if (tabIndex == 0) {
                    showQuanDatas.put(each);
                } else if (quanType == tabIndex) {
                    showQuanDatas.put(each);
                }

                // Counts cover all coupons whatever tab is selected, so the badges do not change
                // when switching tabs.
                if (quanType == 1) {
                    type1Count++;
                }
                if (quanType == 2) {
                    type2Count++;
                }
                if (quanType == 3) {
                    type3Count++;
                }
            }
            updateCountLabelUI(tab1CountTxt, type1Count, R.id.tab_1_unread_count_layout);
            updateCountLabelUI(tab2CountTxt, type2Count, R.id.tab_2_unread_count_layout);
            updateCountLabelUI(tab3CountTxt, type3Count, R.id.tab_3_unread_count_layout);

            // The hint is removed before it might be added again, so a second empty result never
            // stacks a duplicate footer.
            if (mListView.getFooterViewsCount() != 0) {
                mListView.removeFooterView(noDataHintTxt);
            }
            if (showQuanDatas.length() == 0) {
                mListView.addFooterView(noDataHintTxt);
            }

            mAdapter.fillNewData(showQuanDatas, false);
        }
    }

    private void updateCountLabelUI(TextView countTxt, int count, int layoutId) {
        // A count of 0 hides both the badge and its surrounding layout; otherwise both show the
        // number.
        contentView.findViewById(layoutId).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        countTxt.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        countTxt.setText(String.format("%d", count));
    }

    /**
     * Binds cells from showQuanDatas; the cell background follows the selected tab, not the
     * coupon's own type, so on tab 0 every cell uses q_bg1.
     */
    private class QuanAdapter extends JsonArrayAdapter implements View.OnClickListener {

        public QuanAdapter(Activity context) {
            super(context);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.quan_use_info_img) {
                JSONObject data = (JSONObject) v.getTag();
                openQuanHint(data);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.quan_list_cell, null);
            }
            RelativeLayout bgLayout = ViewHolder.get(convertView, R.id.quan_bg_layout);
            ImageView imageView = ViewHolder.get(convertView, R.id.quan_img);
            TextView codeTxt = ViewHolder.get(convertView, R.id.quan_code_txt);
            TextView titleTxt = ViewHolder.get(convertView, R.id.quan_desc_txt);
            TextView timeTxt = ViewHolder.get(convertView, R.id.quan_time_txt);
            TextView priceTxt = ViewHolder.get(convertView, R.id.quan_price_txt);
            TextView typeTxt = ViewHolder.get(convertView, R.id.quan_type_txt);
            ImageView ruleImg = ViewHolder.get(convertView, R.id.quan_use_info_img);

            if (tabIndex == 2) {
                bgLayout.setBackgroundResource(R.drawable.q_bg2);
            } else if (tabIndex == 3) {
                bgLayout.setBackgroundResource(R.drawable.q_bg3);
            } else {
                bgLayout.setBackgroundResource(R.drawable.q_bg1);
            }

            final JSONObject each = (JSONObject) getItem(position);
            JSONObject card = each.optJSONObject("card");
            // Cells are recycled, so text and image are cleared first. Otherwise a coupon without
            // "card" would show the previous row's title and picture.
            titleTxt.setText("");
            mBaseT.imageLoader.displayImage(card == null ? null : card.optString("imgurl"), imageView);
            if (card != null) {
                titleTxt.setText(card.optString("name"));
            }
            codeTxt.setText(String.format("优惠码:%s", each.optString("code")));

            // Only the part before the first space is shown, so "yyyy/MM/dd HH:mm:ss" appears as
            // its date alone; an empty "endtime" gives no parts and leaves the text blank.
            String[] parts = StringUtils.split(each.optString("endtime"), " ");
            timeTxt.setText("");
            if (parts != null && parts.length > 0) {
                timeTxt.setText(String.format("有效期至:%s", parts[0]));
            }
            priceTxt.setText(each.optString("value"));
            // A "type" of 1 shows the exchange label, and any other value, including a missing
            // one, shows the discount label.
            typeTxt.setText(each.optInt("type") == 1 ? "兑换券" : "折扣券");

            ruleImg.setImageResource(each.optInt("type") == 1 ? R.drawable.quan_rule_yellow : R.drawable.quan_rule_gray);

            // A new listener is set on each bind so that a recycled cell opens the rules for its
            // current coupon rather than the old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQuanHint(each);
                }
            });

            return convertView;
        }
    }

    private void openQuanHint(JSONObject data) {
        int cardType = data.optInt("type"); // 1：兑换券，其他：抵扣券
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("typeName", 1 == cardType ? "兑换券" : "抵扣券");
        JSONObject card = data.optJSONObject("card");
        // A coupon without "card" opens the rules screen with empty content.
        args.put("content", card == null ? "" : card.optString("remark"));
        // The keys "typeName" and "content" are the ones QuanHintT reads back as intent strings.
        mBaseT.open(QuanHintT.class, args);
    }
}
