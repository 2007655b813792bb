/*
 * Settings screen with three push-notification switches (activity, promotion, news) and a
 * cache-clearing action. Switch states come from the cached user info, where a status of 0 means
 * on, and clicks toggle them only locally. On leaving, goBack compares them with the user info: if
 * nothing changed it leaves at once, otherwise doTask sends one request for each changed switch,
 * writes successful results back to the user info, and taskDone then leaves. The image caches are
 * cleared only after the DialogAlert confirmation calls onConfirm.
 */
package com.syrovel.chevy.t.sub;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.dialog.DialogAlert;

import org.json.JSONObject;

public class SetT extends BaseT implements DialogAlert.AlertListener {

    /**
     * Local switch state; it differs from the user info only until doTask saves it.
     */
    private boolean huodongOn;
    private boolean cuxiaoOn;
    private boolean zixunOn;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        initNaviHeadView();

        JSONObject user = App.getUserInfo();
        huodongOn = user.optInt("activitypushstatus") == 0;
        cuxiaoOn = user.optInt("promotionpushstatus") == 0;
        zixunOn = user.optInt("newspushstatus") == 0;

        updateHuodongSwitch();
        updateCuxiaoSwitch();
        updateZixunSwitch();
    }

    @Override
    public void onNaviLeftClick(View v) {
        // The navigation bar's back button goes through the same change check as goBack.
        goBack();
    }

    @Override
    public void goBack() {

        JSONObject user = App.getUserInfo();
        boolean same = true;
        // same stays true only if all three local switches still match their stored status.
        same = same && (huodongOn == (user.optInt("activitypushstatus") == 0));
        same = same && (cuxiaoOn == (user.optInt("promotionpushstatus") == 0));
        same = same && (zixunOn == (user.optInt("newspushstatus") == 0));
        if (same) {
            super.goBack();
        } else {
            // The screen stays open until taskDone, which leaves through super.goBack so the
            // comparison is not repeated.
            doTask();
        }
    }

    private void updateHuodongSwitch() {
        setBackgroundByResId(R.id.set_huodong_push_switch_btn, huodongOn ? R.drawable.switch_open : R.drawable.switch_close);
    }

    private void updateCuxiaoSwitch() {
        setBackgroundByResId(R.id.set_cuxiao_push_switch_btn, cuxiaoOn ? R.drawable.switch_open : R.drawable.switch_close);
    }

    private void updateZixunSwitch() {
        setBackgroundByResId(R.id.set_zixun_push_switch_btn, zixunOn ? R.drawable.switch_open : R.drawable.switch_close);
    }

    @Override
    @OnClick({ R.id.set_huodong_push_switch_btn, R.id.set_cuxiao_push_switch_btn, R.id.set_zixun_push_switch_btn, R.id.set_clear_cache_layout })
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        case R.id.set_huodong_push_switch_btn:
            huodongOn = !huodongOn;
            updateHuodongSwitch();
            break;
        case R.id.set_cuxiao_push_switch_btn:
            cuxiaoOn = !cuxiaoOn;
            updateCuxiaoSwitch();
            break;
        case R.id.set_zixun_push_switch_btn:
            zixunOn = !zixunOn;
            updateZixunSwitch();
            break;
        case R.id.set_clear_cache_layout:
            // The dialog calls onConfirm through the AlertListener passed as this.
            DialogAlert alert = new DialogAlert(INSTANCE, this, Constants.ALERT_SET_CLEAR_CACHE);
            alert.show();
            break;
        }
    }

    @Override
    public void onConfirm() {
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        toast("已清除");
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {

        JSONObject user = App.getUserInfo();
        // A request is sent only for a switch that differs; a null or failed reply leaves the
        // stored status as it was, and the screen still closes in taskDone.
        if (huodongOn != (user.optInt("activitypushstatus") == 0)) {
            HttpResult res = HttpService.setHuodongNotification(huodongOn);
            if (res != null && res.isSuccess()) {
                // Writes the status back using the same rule as the read: on becomes 0 and off
                // becomes 1.
                user.put("activitypushstatus", huodongOn ? 0 : 1);
            }
        }

        if (cuxiaoOn != (user.optInt("promotionpushstatus") == 0)) {
            HttpResult res = HttpService.setCuxiaoNotification(cuxiaoOn);
            if (res != null && res.isSuccess()) {
                user.put("promotionpushstatus", cuxiaoOn ? 0 : 1);
            }
        }

        if (zixunOn != (user.optInt("newspushstatus") == 0)) {
            HttpResult res = HttpService.setZixunNotification(zixunOn);
            if (res != null && res.isSuccess()) {
                user.put("newspushstatus", zixunOn ? 0 : 1);
            }
        }
        // User info is saved once, after all three switches have been handled.
        App.setUserInfo(user);
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // Calls super.goBack directly, so the screen closes whatever the requests returned.
        super.goBack();
    }
}
