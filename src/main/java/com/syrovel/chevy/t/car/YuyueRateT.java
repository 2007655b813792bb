/*
 * Lets the user rate a maintenance booking on four star bars and pick a mileage, then sends the
 * review through HttpService.addAppraise. The booking arrives as a JSON string in the "data"
 * extra. Its dealerid fills in the dealer name and picture, and its orderid goes out with the
 * review. The mileage picker writes back through dataChanged, and a successful request sets result
 * 200 and closes the screen.
 */
package com.syrovel.chevy.t.car;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.dialog.PopViewMileage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 预约保养评价
 */
public class YuyueRateT extends BaseT implements PopViewMileage.WheelPopupChangedListener {
    /**
     * Holds the booking parsed from the "data" extra; onCreate reads dealerid from it and doTask
     * reads orderid.
     */
    private JSONObject data;

    @ViewInject(R.id.root_view)
    private View rootView;
    @ViewInject(R.id.yuyue_rate_img)
    private ImageView dealerImg;

    @ViewInject(R.id.yuyue_rate_bar_0)
    private RatingBar rateBar0;
    @ViewInject(R.id.yuyue_rate_bar_1)
    private RatingBar rateBar1;
    @ViewInject(R.id.yuyue_rate_bar_2)
    private RatingBar rateBar2;
    @ViewInject(R.id.yuyue_rate_bar_3)
    private RatingBar rateBar3;
    @ViewInject(R.id.yuyue_rate_mileage_txt)
    private TextView mileageTxt;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "服务评价");
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.yuyue_rate);
        initNaviHeadView();

        data = AppUtil.toJsonObject(getIntentString("data"));

        // All four bars start at 5 stars, so a user who only picks a mileage sends the top score
        // on each bar.
        rateBar0.setRating(5);
        rateBar1.setRating(5);
        rateBar2.setRating(5);
        rateBar3.setRating(5);

        // The dealer lookup is used without a null check, so the booking's dealerid has to match a
        // known dealer.
        JSONObject dealer = AppService.getDealerById(data.optString("dealerid"));
        addTextViewByIdAndStr(R.id.yuyue_rate_dealer_txt, dealer.optString("dealername"));
        // The picture is loaded only when dealerpic is not blank; otherwise the layout's own image
        // stays.
        if (StringUtils.isNotBlank(dealer.optString("dealerpic"))) {
            imageLoader.displayImage(dealer.optString("dealerpic"), dealerImg);
        }
    }

    @Override
    @OnClick({R.id.confrim_btn, R.id.yuyue_rate_mileage_txt})
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.yuyue_rate_mileage_txt) {
            // The picker is given the current mileage text, and the chosen value comes back
            // through dataChanged.
            PopViewMileage popview = new PopViewMileage(INSTANCE, this, mileageTxt.getText().toString());
            popview.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (v.getId() == R.id.confrim_btn) {
            // Mileage is required: blank text shows a toast and sends nothing. The ratings always
            // have a value.
            if (StringUtils.isBlank(mileageTxt.getText().toString())) {
                toast("请选择保养里程");
            } else {
                doTask();
            }
        }
    }

    @Override
    public void dataChanged(String value) {
        // Stores the picked text as it is; doTask strips " km" from it before sending.
        mileageTxt.setText(value);
    }

    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        // Each rating is truncated and then raised by 1. For example, 5 stars sends 6, and 3.5
        // stars sends 4. The mileage suffix " km" is stripped, so "12000 km" becomes "12000".
        return HttpService.addAppraise(data.optString("orderid"),
                (int) rateBar0.getRating() + 1,
                (int) rateBar1.getRating() + 1,
                (int) rateBar2.getRating() + 1,
                (int) rateBar3.getRating() + 1,
                mileageTxt.getText().toString().replace(" km", ""));
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result gets a generic retry toast, while a failed result shows the server's
        // returnMsg.
        if (result == null) {
            toast("访问失败，请稍后重试！");
        } else if (result.isSuccess()) {
            toast("评价成功");
            // 200 is the result code YuyueLT reloads its list on after this screen closes.
            setResult(200);
            goBack();
        } else {
            toast(result.returnMsg);
        }
    }
}
