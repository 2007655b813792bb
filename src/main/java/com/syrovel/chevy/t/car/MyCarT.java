/*
 * Shows the car home screen: the user's car summary, a grid of nine fixed feature tiles and a
 * server-supplied plugin grid. updateUI switches between the car view and the add-car prompt
 * depending on App.haveCar, and wires the tiles so that the tag set on each one is the index
 * onClick switches on. onCreate also shows a one-time insurance due hint and starts the
 * plugin-list request, which taskDone lays out in rows of three. When the add-car, login or
 * car-info screen returns 200, the views are refreshed and the plugin list is fetched again.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.dialog.DialogAlert;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.site.SiteLT;
import com.syrovel.chevy.t.site.navi.PlaceLT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.util.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCarT extends BaseT implements DialogAlert.AlertListener {
    /**
     * Parallel to txtIds: position i in both arrays is the same tile, and i is also the tile's
     * tag, its case in onClick and its icon name in updateUI.
     */
    private final int[] layoutIds = { R.id.my_car_station_layout,
            R.id.my_car_parking_layout, R.id.my_car_live_traffic_layout,
            R.id.my_car_violation_search_layout, R.id.my_car_yuyue_layout,
            R.id.my_car_rescue_layout, R.id.my_car_server_station_layout,
            R.id.my_car_zhishideng_layout, R.id.my_car_insurance_layout };
    private final int[] txtIds = { R.id.my_car_station_txt,
            R.id.my_car_parking_txt, R.id.my_car_live_traffic_txt,
            R.id.my_car_violation_search_txt, R.id.my_car_yuyue_txt,
            R.id.my_car_rescue_txt, R.id.my_car_server_station_txt,
            R.id.my_car_zhishideng_txt, R.id.my_car_insurance_txt };
    @ViewInject(R.id.my_car_imageview)
    private ImageView carImgView;
    @ViewInject(R.id.my_car_plugin_layout)
    private LinearLayout pluginLayout;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "爱车");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car);
        initNaviHeadView();
        updateUI();
        showBaoxianHint();
        doTask();
    }

    private void showBaoxianHint() {
        // App.baoxianDueAlerted is set before the alert shows, so the hint appears at most once
        // while the flag stays set, even though onActivityResult calls this again.
        if (!App.baoxianDueAlerted) {
            Object carDueRes = AppService.dueHintText();
            // Only a String result is shown as the hint; null or any other type shows nothing.
            if (carDueRes != null && carDueRes instanceof String) {
                App.baoxianDueAlerted = true;
                String hint = (String) carDueRes;
                DialogAlert alert = new DialogAlert(INSTANCE, this, Constants.ALERT_MY_CAR_HINT, hint);
                alert.show();
            }
        }
    }

    @Override
    public void goBack() {
        if (getIntentBoolean("fromSplash")) {
            open(IndexT.class, true);
        } else {
            super.goBack();
        }
    }

    @Override
    public void onConfirm() {
        open(MyCarInfoT.class, 300);
    }

    private void updateUI() {
        if (App.haveCar()) {
            showView(carImgView);
            showViewById(R.id.my_car_info_layout);
            hideViewId(R.id.car_sub_layout, true);
            hideViewId(R.id.btn_add_car, true);
            hideViewId(R.id.my_car_lock_img, true);

            addTextViewByIdAndStr(R.id.my_car_name_txt, App.getMyCarName());
            // A car with a blank plate shows a prompt to complete the car details instead.
            addTextViewByIdAndStr(R.id.my_car_number_txt, StringUtils
                    .isNotBlank(App.getMyCarNo()) ? App.getMyCarNo() : "点击完善车辆信息");
            // The bundled demo car image stands in while loading, and also when the URL is empty
            // or the load fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.demo_car)
                    .showImageForEmptyUri(R.drawable.demo_car)
                    .showImageOnFail(R.drawable.demo_car).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            imageLoader.displayImage(App.getMyCar().optString("pic"),
                    carImgView, options);
        } else {
            showViewById(R.id.btn_add_car);
            showViewById(R.id.my_car_lock_img);
            hideViewId(R.id.my_car_info_layout, false);
            hideViewId(R.id.car_sub_layout, true);
            hideView(carImgView, true);
        }

        // Tiles 0 to 2 are always clickable. Tiles 3 and up respond only when a car exists, and
        // their icon is looked up by name, for example tile 4 uses "mc_4" with a car and "mc_4_d"
        // without one.
        for (int i = 0; i < layoutIds.length; i++) {
            View layout = findViewById(layoutIds[i]);
            layout.setTag(i);
            if (i >= 3) {
                TextView txt = (TextView) findViewById(txtIds[i]);
                if (App.haveCar()) {
                    layout.setOnClickListener(this);
                    txt.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            AppUtil.getResourceId(String.format("mc_%d", i)), 0,
                            0);
                } else {
                    txt.setCompoundDrawablesWithIntrinsicBounds(0, AppUtil
                            .getResourceId(String.format("mc_%d_d", i)), 0, 0);
                }
            } else {
                layout.setOnClickListener(this);
            }
        }
    }

    private void addCar() {
        // Request 300 or 301 returns to onActivityResult, which refreshes the screen after either
        // an added car or a completed login.
        if (isLogin()) {
            open(AddCarT.class, 300);
        } else {
            open(LoginT.class, 301);
        }
    }

    @OnClick({ R.id.my_car_layout, R.id.btn_add_car, R.id.my_car_lock_img })
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.my_car_layout) {
            if (App.haveCar()) {
                open(MyCarInfoT.class, 300);
            } else {
                addCar();
            }
        } else if (v.getId() == R.id.my_car_lock_img || v.getId() == R.id.btn_add_car) {
            addCar();
        } else {
            // Every other click comes from a tile in layoutIds, whose tag set in updateUI is its
            // index.
            switch ((Integer) v.getTag()) {
            case 0:
                open(PlaceLT.class, "title", "加油站");
                break;
            case 1:
                open(PlaceLT.class, "title", "停车场");
                break;
            case 2:
                open(NaviIndexT.class, "traffic", true);
                break;
            case 3:
                // 违章查询
                if (isLogin() && App.haveCar()) {
                    open(BreakRuleLT.class);
                }
                break;
            case 4:
                // 预约
                open(YuyueLT.class);
                break;
            case 5:
                open(RescueT.class);
                break;
            case 6:
                // 服务站
                open(SiteLT.class);
                break;
            case 7:
                open(IndicatorLightT.class);
                break;
            case 8:
                // 保险
                open(InsuranceT.class);
                break;
            }
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        return HttpService.getAppmodulepluginlist();
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        if (result != null && result.isSuccess()) {
            JSONArray datas = AppUtil.toJsonArray((String) result.payload);
            updatePluginUI(datas);
        }
    }

    private void updatePluginUI(final JSONArray datas) {
        pluginLayout.removeAllViews();
        View caseView = findViewById(R.id.my_car_station_layout);
        // Rows are rounded up, so 7 plugins give 3 rows and the last row shows one item. The two
        // unused slots are INVISIBLE rather than GONE so they still take up their space.
        int count = (int) Math.ceil(datas.length() / 3f);
        int index = 0;
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(INSTANCE).inflate(
                    R.layout.my_car_plugin_item, null);
            FrameLayout layout0 = ViewHolder.get(view,
                    R.id.my_car_plugin_layout0);
            FrameLayout layout1 = ViewHolder.get(view,
                    R.id.my_car_plugin_layout1);
            FrameLayout layout2 = ViewHolder.get(view,
                    R.id.my_car_plugin_layout2);
            FrameLayout[] items = { layout0, layout1, layout2 };
            int marginLeft = (int) Math.ceil(getResources().getDimension(
                    R.dimen.car_line_size));
            for (int k = 0; k < items.length; k++) {
                FrameLayout item = items[k];
                // Every plugin cell takes the current width and height of the station tile, so
                // plugins line up with the fixed grid. Each cell after the first in a row gets a
                // left gap of the line-size dimension, rounded up.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        caseView.getWidth(),
                        caseView.getHeight());
                params.leftMargin = k == 0 ? 0 : marginLeft;
                item.setLayoutParams(params);

                // index runs across all rows, so each plugin is placed exactly once, in order.
                if (index >= datas.length()) {
                    item.setVisibility(View.INVISIBLE);
                } else {
                    item.setVisibility(View.VISIBLE);
                    // The image and text inside each cell are found by the tags "10" and "11",
                    // which the item layout has to define.
                    ImageView img = (ImageView) item.findViewWithTag("10");
                    TextView txt = (TextView) item.findViewWithTag("11");
                    initPluginItem(item, img, txt, datas, index);
                    index++;
                }
            }
            pluginLayout.addView(view);
        }
    }

    private void initPluginItem(FrameLayout layout, ImageView img, TextView txt,
            final JSONArray datas, final int index) {
        final JSONObject data = datas.optJSONObject(index);
        imageLoader.displayImage(data.optString("icon"), img);
        txt.setText(data.optString("pluginname"));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plugin opens in the web view only when it has a link URL and the user has a
                // car; otherwise the tap is ignored.
                if (!StringUtils.isBlank(data.optString("linkurl"))
                        && App.haveCar()) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put(WebViewT.WEBVIEW_TYPE, Constants.WEBVIEW_TYPE_PLUGIN);
                    args.put("plugin", data);
                    open(WebViewT.class, args);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 300 comes back from AddCarT or MyCarInfoT and 301 from LoginT. Either success refreshes
        // the car views, may show the due hint and reloads the plugins.
        if ((requestCode == 300 || requestCode == 301) && resultCode == 200) {
            updateUI();
            showBaoxianHint();

            // Flag 0 with no params; doTask ignores both and reloads the plugins.
            executeWeb(0, null);
        }
    }
}
