/*
 * Lists activities for the city shown in the header. Task 0 fetches them through
 * HttpService.getActivity and keeps each city's JSON array in App.gHuodongCache. After each
 * successful fetch the whole cache is also written to shared preferences. loadDatas always
 * rebuilds the visible rows from the full array, using the type chosen in a slide-down filter
 * panel, so changing the filter needs no network call. Picking a new city through CityLT reuses
 * that city's cached array if it has one, and reloads otherwise. An ad pager is added as a list
 * header when ads of the activity type exist.
 */
package com.syrovel.chevy.t.huodong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.adapter.HuodongAdapter;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.CirclePageIndicator;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HuodongLT extends AdsT implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.pull_to_refresh_listview) private PullToRefreshListView refreshListView;
    @ViewInject(R.id.huodong_city_txt) private TextView cityTxt;
    @ViewInject(R.id.huodong_filter_layout) private LinearLayout filterLayout;
    @ViewInject(R.id.huodong_filter_blank_view) private View filterMaskView;
    @ViewInject(R.id.huodong_filter_listview) private ListView filterListView;
    /**
     * Holds the full, unfiltered array for the city in cityTxt. loadDatas builds the displayed
     * subset from it.
     */
    private JSONArray datas;
    private HuodongAdapter huodongAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Tells whether the filter panel should end up open. The animation end callback reads it to
     * set the final visibility.
     */
    private boolean filterMode; // 过滤显示(true)
    /**
     * Index into Constants.HUODONG_TYPES. A value of 0 shows every activity.
     */
    private int selectFilterValue;
    private final int REQUEST_CODE_PICK_CITY = 300;
    
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "活动");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huodong_list);
        initNaviHeadView();
        
        filterAdapter = new FilterAdapter(INSTANCE);
        filterListView.setAdapter(filterAdapter);
        
        // setListView
        cityTxt.setText(App.getGCity()); // 默认当前城市
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh passes true, so no waiting message is shown over the list.
                loadTask(true);
            }
        });
        ListView actualListView = refreshListView.getRefreshableView();
        
        // head ad setup
        ALog.e("huodong ad:" + AppService.haveAd4Type(Constants.AD_TYPE_HUODONG));
        if (AppService.haveAd4Type(Constants.AD_TYPE_HUODONG)) {
            View headAdLayout = getLayoutInflater().inflate(R.layout.ad_page_framelayout, null);
            final int width = DeviceInfo.getScreenWidth(INSTANCE);
            // The ad height is a fixed ratio of the screen width. For example, 1080 × 0.25625 =
            // 276.75, which is truncated to 276 px.
            final int height = (int) (width * 0.25625f);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            headAdLayout.setLayoutParams(params);
            ViewPager adPager = (ViewPager) headAdLayout.findViewById(R.id.ad_viewpager);
            CirclePageIndicator adIndicator = (CirclePageIndicator) headAdLayout.findViewById(R.id.ad_indicator);
            ads.put(Constants.AD_TYPE_HUODONG, new AdMode(adPager, adIndicator));
            adsSetup(Constants.AD_TYPE_HUODONG);
            // The header is added before setAdapter is called below, because older ListView
            // versions reject header views added after an adapter is set.
            actualListView.addHeaderView(headAdLayout);
        }
        
        // datas
        if (App.gHuodongCache == null) {
            // The cache is created lazily. A hit for the current city is shown at once, and a miss
            // starts a load with a waiting message.
            App.gHuodongCache = new HashMap<>();
        }
        datas = (JSONArray) App.gHuodongCache.get(cityTxt.getText().toString());
        huodongAdapter = new HuodongAdapter(this);
        actualListView.setAdapter(huodongAdapter);
        
        if (datas == null) {
            loadTask(false);
        } else {
            loadDatas();
        }
    }
    
    private void loadTask(boolean refresh) {
        // Flag 0 routes the work to doTask and the result to taskDone. The second argument is the
        // waiting text, which is null for pull refreshes.
        executeWeb(0, refresh ? null : "请稍等...");
    }
    
    @OnClick({R.id.huodong_city_layout, R.id.filter_layout, R.id.huodong_filter_blank_view})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.huodong_city_layout) {
            // pick city
            open(CityLT.class, REQUEST_CODE_PICK_CITY, "city", cityTxt.getText().toString());
        } else if (v.getId() == R.id.filter_layout) {
            // 筛选
            filterMode = !filterMode;
            showFilter();
        } else if (v.getId() == R.id.huodong_filter_blank_view) {
            // 取消筛选
            filterMode = false;
            showFilter();
        }
    }
    
    /**
     * Slides the filter list over a distance equal to its bottom edge, for example from -600 to 0
     * px when opening. The panel is made visible first so the closing slide can be seen. It is
     * hidden again only when the alpha animation ends.
     */
    private void showFilter() {
        final int bottom = filterListView.getBottom();
        Animation alphaAnim = null;
        Animation translateAnim = null;
        if (filterMode) {
            alphaAnim = new AlphaAnimation(0, 1);
            translateAnim = new TranslateAnimation(0, 0, -bottom, 0);
        } else {
            alphaAnim = new AlphaAnimation(1, 0);
            translateAnim = new TranslateAnimation(0, 0, 0, -bottom);
        }
        translateAnim.setDuration(300);
        // Fill-after keeps the list at its final offset after the 300 ms slide.
        translateAnim.setFillAfter(true);
        alphaAnim.setDuration(300);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // filterMode is read when the animation ends, so a toggle during the animation
                // decides the final visibility.
                filterLayout.setVisibility(filterMode ? View.VISIBLE : View.GONE);
            }
        });
        filterMaskView.setAnimation(alphaAnim);
        filterLayout.setVisibility(View.VISIBLE);
        filterListView.startAnimation(translateAnim);
    }
    
    @Override
    public void goBack() {
        // When the screen was launched with "fromSplash", back opens IndexT instead of returning
        // to a previous screen.
        if (getIntentBoolean("fromSplash")) {
            open(IndexT.class, true); // 跳转到活动，进图指定activity不需要返回逻辑
        } else {
            super.goBack();
        }
    }
    
    private void hideFilter() {
        filterMode = false;
        showFilter();
    }
    
    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {
        if (taskFlag == 0) {
            // The request uses whatever city cityTxt shows when the task runs.
            return HttpService.getActivity(cityTxt.getText().toString());
        }
        return super.doTask(taskFlag, params);
    }
    
    @Override
    public void taskDone(int taskFlag, HttpResult result) {
        super.taskDone(taskFlag, result);
        if (taskFlag == 0) {
            // The refresh indicator is stopped on every outcome, both for pull refreshes and for
            // the first load.
            refreshListView.onRefreshComplete();
            if (result == null) {
                toast("访问失败，请稍后重试！");
            } else if (result.isSuccess()) {
                // On success, the payload string is parsed as an array, shown, then cached in
                // memory and saved to preferences. Any exception in these steps is logged, and
                // datas keeps the new array.
                datas = AppUtil.toJsonArray((String) result.payload);
                try {
                    loadDatas();
                    App.gHuodongCache.put(cityTxt.getText().toString(), datas); // cache
                    setSp("SP_HUODONG_CACHE", AppUtil.toJsonObject(App.gHuodongCache).toString());
                } catch (Exception e) {
                    ALog.e(e);
                }
            } else {
                toast(result.returnMsg);
            }
        }
    }
    
    private void loadDatas() {
        JSONArray showDatas = new JSONArray();
        if (datas != null) {
            if (selectFilterValue == 0) {
                showDatas = datas; // 0 所有
            } else {
                // selectFilterValue minus one picks the opertype to match, capped at index 2. For
                // example, 1 matches opertype 9, 2 matches 1, and 3 or higher matches 3.
                int keys[] = new int[] {9, 1, 3};
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject each = datas.optJSONObject(i);
                    int opertype = each.optInt("opertype");
                    int index = selectFilterValue - 1;
                    if (index > 2) {
                        index = 2;
                    }
                    if (opertype == keys[index]) {
                        showDatas.put(each);
                    }
                }
            }
        }
        huodongAdapter.fillNewData(showDatas, false);
    }
    
    @OnItemClick(R.id.huodong_filter_listview)
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This activity is also the item listener of the activity list. Clicks from that list
        // reach this method but are not acted on here.
        final int parentId = parent.getId();
        if (parentId == R.id.huodong_filter_listview) {
            hideFilter();
            // Choosing the current type again only closes the panel. A new type refreshes the
            // check marks and filters the array already held, with no network call.
            if (selectFilterValue != position) {
                selectFilterValue = position;
                filterAdapter.notifyDataSetChanged();
                loadDatas();
            }
        }
    }
    
    /**
     * Lists Constants.HUODONG_TYPES, with a check mark on the row at selectFilterValue.
     */
    private class FilterAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public FilterAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return Constants.HUODONG_TYPES.length;
        }
        
        @Override
        public Object getItem(int position) {
            return Constants.HUODONG_TYPES[position];
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.signle_txt_selection_cell, null);
            }
            final TextView nameTxt = (TextView) ViewHolder.get(convertView, R.id.name_txt);
            final ImageView checkImg = (ImageView) ViewHolder.get(convertView, R.id.selected_img);
            final String each = (String) getItem(position);
            
            nameTxt.setText(each);
            // Visibility is set on every bind so recycled rows do not keep an old check mark.
            checkImg.setVisibility(selectFilterValue == position ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the filter panel is open, back closes the panel and consumes the key instead of
        // leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterMode) {
            hideFilter();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 is handled. Other codes leave the city and list unchanged.
        if (resultCode == 200) {
            switch (requestCode) {
            case REQUEST_CODE_PICK_CITY:
                final String city = data.getStringExtra("city");
                // Picking the same city again does nothing, so no reload happens.
                if (StringUtils.equals(city, cityTxt.getText().toString())) {
                    break;
                }
                // The new city is recorded and announced before the list is switched to it.
                App.pickCity(city);
                cityTxt.setText(city);
                ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_CITY_PICKED, null);
                
                JSONArray datas = App.gHuodongCache != null ? (JSONArray) App.gHuodongCache.get(city) : null;
                // A missing or empty cached array counts as a miss. For example, a cached []
                // triggers a fresh load.
                if (datas != null && datas.length() > 0) {
                    this.datas = datas;
                    loadDatas();
                } else {
                    loadTask(false);
                }
                break;
            default:
                break;
            }
        }
    }
    
}
