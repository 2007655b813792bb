/*
 * Shows the user's maintenance bookings in a pull-to-refresh list, with an optional ad pager above
 * the rows and a footer layout below them. onCreate builds the list and then calls loadTask.
 * loadTask runs executeWeb with flag 0, which reaches doTask to fetch the bookings and then
 * taskDone to put them into YuyueAdapter. A pull, or a child screen that returns result code 200,
 * repeats the same load.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.adapter.YuyueAdapter;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.widgets.CirclePageIndicator;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;

/**
 * 预约保养
 */
public class YuyueLT extends AdsT {

    @ViewInject(R.id.pull_to_refresh_listview)
    private PullToRefreshListView refreshListView;
    private YuyueAdapter yuyueAdapter;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "预约保养");
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.signle_pull_to_refresh_listview);
        initNaviHeadView();
        // A pull reloads with refresh=true, so executeWeb gets null as its task text instead of
        // DEFAULT_TASK_TEXT.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTask(true);
            }
        });

        ListView actualListView = refreshListView.getRefreshableView();

        // The ad header is added only when ads of AD_TYPE_YUYUE exist. It is added before
        // setAdapter below, because older ListView versions reject addHeaderView once an adapter
        // is set.
        if (AppService.haveAd4Type(Constants.AD_TYPE_YUYUE)) {
            View headAdLayout = getLayoutInflater().inflate(R.layout.ad_page_framelayout, null);

            int width = DeviceInfo.getScreenWidth(INSTANCE);
            // The height is 0.3125 of the screen width; a screen 1080 pixels wide gives 337 after
            // the int cast.
            int height = (int) (width * 0.3125f);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            headAdLayout.setLayoutParams(params);

            ViewPager adPager = (ViewPager) headAdLayout.findViewById(R.id.ad_viewpager);
            CirclePageIndicator adIndicator = (CirclePageIndicator) headAdLayout.findViewById(R.id.ad_indicator);
            // Registering the pager and indicator under AD_TYPE_YUYUE in the inherited ads map
            // lets adsSetup find them by that type.
            ads.put(Constants.AD_TYPE_YUYUE, new AdMode(adPager, adIndicator));
            adsSetup(Constants.AD_TYPE_YUYUE);

            actualListView.addHeaderView(headAdLayout);
        }

        View footLayout = getLayoutInflater().inflate(R.layout.yuyue_list_footer, null);
        actualListView.addFooterView(footLayout);

        yuyueAdapter = new YuyueAdapter(INSTANCE);
        actualListView.setDivider(null);
        actualListView.setAdapter(yuyueAdapter);

        loadTask(false);
    }

    @Override
    public void goBack() {
        // When the intent flag "fromSplash" is set, back opens IndexT instead of using the default
        // back handling.
        if (getIntentBoolean("fromSplash")) {
            open(IndexT.class, true);
        } else {
            super.goBack();
        }
    }

    private void loadTask(boolean refresh) {
        executeWeb(0, refresh ? null : DEFAULT_TASK_TEXT);
    }

    public void onYuyueAddClick(View v) {
        // Uses request code 300. Only result code 200 from the add screen triggers a reload in
        // onActivityResult.
        open(YuyueAddT.class, 300);
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        return flag == 0 ? HttpService.getMycarbespeakinfo() : super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (flag == 0) {
            // The refresh header is closed for every flag-0 result, including null, so the spinner
            // stops after a failed request too.
            refreshListView.onRefreshComplete();

            if (result != null) {
                if (result.isSuccess()) {
                    // The payload is parsed as a JSON array string, and the adapter gets it with
                    // false as the second argument.
                    JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                    yuyueAdapter.fillNewData(datas, false);
                } else {
                    toast(result.returnMsg);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the code YuyueRateT sets after a successful review, so returning from that screen
        // also refreshes the list.
        if (resultCode == 200) {
            loadTask(true);
        }
    }
}
