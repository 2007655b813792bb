/*
 * Shows and edits the signed-in user's car record, covering the violation-lookup fields, the
 * yearly-check and insurance fields, and a read-only frame number. init fills the fields from the
 * user info's "mycar" JSON, and a tap on a field opens a picker, popup or date wheel that writes
 * its value back. Save checks that each of the two field groups is either fully filled or fully
 * empty, then posts everything through doTask. On success the returned car replaces "mycar", and
 * an alert may first offer a news item that is fetched with flag 1 and opened in ZixunDT.
 */
package com.syrovel.chevy.t.car;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.dialog.DialogAlert;
import com.syrovel.chevy.t.dialog.PopViewCarNoPrefix;
import com.syrovel.chevy.t.dialog.PopViewDate;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.zixun.ZixunDT;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarInfoT extends BaseT implements
        PopViewDate.DateWheelPopupChangedListener, DialogAlert.AlertListener {
    /**
     * Handed to DigitsKeyListener in onCreate, so the plate field accepts only these ASCII letters
     * and digits; the prefix is picked from a popup instead.
     */
    private final String carNoChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Request codes for onActivityResult; a result is only applied when the child returns result
     * code 200.
     */
    private final int REQUEST_CODE_PICK_CITY = 300;
    private final int REQUEST_CODE_PICK_INSURANCE_COMPANY = 301;

    @ViewInject(R.id.city_txt)
    private TextView cityTxt;
    @ViewInject(R.id.car_no_perfix_txt)
    private TextView carNoPerfixTxt;
    @ViewInject(R.id.car_no_et)
    private EditText carNoEt;
    @ViewInject(R.id.engine_no_et)
    private EditText engineNoEt;
    @ViewInject(R.id.insurance_year_check_end_day_txt)
    private TextView insuranceYearCheckEndDayTxt;
    @ViewInject(R.id.frame_number_txt)
    private TextView frameNoTxt;
    @ViewInject(R.id.insurance_company_txt)
    private TextView insuranceCompanyTxt;
    @ViewInject(R.id.insurance_end_day_txt)
    private TextView insuranceEndDayTxt;
    @ViewInject(R.id.insurance_order_et)
    private EditText insuranceOrderTxt;
    @ViewInject(R.id.root_view)
    private View rootView;

    /**
     * 日期选择类型 0:年检到期 1:保险到期
     */
    private int datePickerType;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "车辆信息");
        showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_right_txt, "保存");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_info);
        initNaviHeadView();
        // 车牌号只允许输入数字和字母
        carNoEt.setKeyListener(DigitsKeyListener.getInstance(carNoChar));
        init();
    }

    /**
     * Coming from the splash screen there is no earlier screen to return to, so IndexT is opened
     * instead of the normal back.
     */
    @Override
    public void goBack() {
        if (getIntentBoolean("fromSplash")) {
            open(IndexT.class, true);
        } else {
            super.goBack();
        }
    }

    /**
     * Each group fails only when partly filled, meaning at least one of its four fields is set and
     * at least one is blank. For example, a city with no plate or engine number shows the
     * violation toast, while all eight fields blank passes and saves an empty record.
     */
    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);
        if ((StringUtils.isNotBlank(cityTxt.getText().toString()) || StringUtils
                .isNotBlank((carNoPerfixTxt.getText().toString()))
                || StringUtils.isNotBlank(carNoEt.getText().toString()) || StringUtils
                    .isNotBlank(engineNoEt.getText().toString()))
                && (!StringUtils.isNotBlank(cityTxt.getText().toString())
                        || !StringUtils.isNotBlank((carNoPerfixTxt.getText()
                                .toString()))
                        || !StringUtils.isNotBlank(carNoEt.getText()
                                .toString()) || !StringUtils
                            .isNotBlank(engineNoEt.getText().toString()))) {
            toast("请输入完整的违章查询信息");
        } else if ((StringUtils
                .isNotBlank(insuranceCompanyTxt.getText().toString())
                || StringUtils.isNotBlank(insuranceEndDayTxt.getText()
                        .toString())
                || StringUtils.isNotBlank(insuranceOrderTxt.getText()
                        .toString()) || StringUtils
                    .isNotBlank(insuranceYearCheckEndDayTxt.getText()
                            .toString()))
                && (!StringUtils
                        .isNotBlank(insuranceCompanyTxt.getText().toString())
                        || !StringUtils.isNotBlank(insuranceEndDayTxt.getText()
                                .toString())
                        || !StringUtils.isNotBlank(insuranceOrderTxt.getText()
                                .toString()) || !StringUtils
                            .isNotBlank(insuranceYearCheckEndDayTxt.getText()
                                    .toString()))) {
            toast("请输入完整的保险年检信息");
        } else {
            hideKb();
            doTask();
        }
    }

    /**
     * Plain values are copied straight from the JSON. Only the stored plate is split into the
     * prefix view and the editable part.
     */
    private void init() {
        JSONObject user = App.getUserInfo();
        JSONObject mycar = AppUtil.toJsonObject(user.optString("mycar"));
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(R.id.username_txt, user.optString("fullname"));
        map.put(R.id.dealer_txt,
                AppService.getDealerNameById(user.optString("dealerid")));
        addTextViewByIdAndStr(map);

        frameNoTxt.setText(mycar.optString("framenumber"));
        cityTxt.setText(mycar.optString("violationcity"));

        String carNumber = mycar.optString("carnumber");
        // A plate of one character or less is treated as empty and both views are cleared. If the
        // first character is an ASCII letter or digit, for example "A12345", there is no prefix
        // and the whole plate goes into the edit field. Any other first character goes to the
        // prefix view and the rest to the field.
        if (StringUtils.isNotBlank(carNumber) && carNumber.length() > 1) {
            String firstLetter = carNumber.substring(0, 1);
            String noPrefixChars = "abcdefghijklmnopqrstuvwxyz0123456789";
            if (noPrefixChars.contains(firstLetter.toLowerCase())) {
                // 车牌号不带前缀
                carNoPerfixTxt.setText("");
                carNoEt.setText(carNumber);
            } else {
                carNoPerfixTxt.setText(firstLetter);
                carNoEt.setText(carNumber.substring(1));
            }
        } else {
            carNoPerfixTxt.setText("");
            carNoEt.setText("");
        }
        engineNoEt.setText(mycar.optString("engineno"));
        insuranceYearCheckEndDayTxt.setText(mycar.optString("yearlycheckdate"));
        insuranceCompanyTxt.setText(mycar.optString("insurancecompany"));
        insuranceEndDayTxt
                .setText(getText(mycar.optString("insuranceExpireDate")));
        insuranceOrderTxt.setText(mycar.optString("insuranceorder"));

    }

    /**
     * Maps blank text, and the literal "null" in any case, to an empty string, so the date view
     * never shows the word null.
     */
    private String getText(String text) {
        if (StringUtils.isBlank(text)) {
            text = "";
        } else if (text.toLowerCase().equals("null")) {
            text = "";
        }
        return text;
    }

    @OnClick({ R.id.city_layout, R.id.car_no_perfix_txt,
            R.id.insurance_year_check_end_day_txt,
            R.id.insurance_company_layout, R.id.insurance_end_day_txt })
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        // Passes the current city so the picker can start from it; the choice comes back in
        // onActivityResult under REQUEST_CODE_PICK_CITY.
        case R.id.city_layout:
            open(CityLT.class, REQUEST_CODE_PICK_CITY, "city", cityTxt.getText()
                    .toString());
            break;
        case R.id.car_no_perfix_txt:
            // The popup writes the chosen prefix straight into the prefix view through its
            // callback, and it is anchored to the bottom of the root view.
            PopViewCarNoPrefix prefixPopView = new PopViewCarNoPrefix(INSTANCE,
                    new PopViewCarNoPrefix.CallBackListener() {
                        @Override
                        public void callBack(String value) {
                            carNoPerfixTxt.setText(value);
                        }
                    });
            prefixPopView.showAtLocation(rootView,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
        case R.id.insurance_year_check_end_day_txt:
            datePickerType = 0;
            pickDate();
            break;
        case R.id.insurance_company_layout:
            open(InsuranceCompanyT.class, REQUEST_CODE_PICK_INSURANCE_COMPANY,
                    "data", insuranceCompanyTxt.getText().toString());
            break;
        case R.id.insurance_end_day_txt:
            datePickerType = 1;
            pickDate();
            break;
        }
    }

    /**
     * 选择日期
     */
    private void pickDate() {
        // The wheel opens on the date already shown in the targeted field, and this activity is
        // its change listener.
        String date = datePickerType == 0 ? insuranceYearCheckEndDayTxt
                .getText().toString() : insuranceEndDayTxt.getText().toString();
        PopViewDate datePicker = new PopViewDate(INSTANCE, this, date, false);
        datePicker.showAtLocation(rootView,
                Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    @Override
    public void dateChanged(String date) {
        if (datePickerType == 0) {
            insuranceYearCheckEndDayTxt.setText(date);
        } else {
            insuranceEndDayTxt.setText(date);
        }
    }

    /**
     * Flag 1 fetches a news item by the id passed in params[0]. Any other flag saves the form,
     * joining prefix and plate with no separator, so prefix "" and plate "A12345" send "A12345".
     */
    @Override
    public HttpResult doTask(int flag, Object... params) throws Exception {
        return 1 == flag ? HttpService.getChevynews((String) params[0])
                : HttpService.addCar(frameNoTxt.getText().toString(),
                        String.format("%s%s", carNoPerfixTxt.getText()
                                .toString(), carNoEt.getText().toString()),
                        engineNoEt.getText().toString(), cityTxt.getText()
                                .toString(), insuranceYearCheckEndDayTxt
                                .getText().toString(), insuranceCompanyTxt
                                .getText().toString(), insuranceEndDayTxt
                                .getText().toString(), insuranceOrderTxt
                                .getText().toString());
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        super.taskDone(flag, result);
        // A null result means the request itself failed, and is kept apart from a server-side
        // error code.
        if (result == null) {
            toast("访问失败，请稍后重试！");
        } else if (result.isSuccess()) {
            if (flag == 1) {
                // Only the first element of the returned array is opened; an empty array opens
                // nothing.
                JSONArray datas = AppUtil
                        .toJsonArray((String) result.payload);
                JSONObject news = null;
                if (datas.length() > 0) {
                    news = datas.optJSONObject(0);
                }
                if (news != null) {
                    open(ZixunDT.class, "data", news);
                }
            } else {
                // The old car is taken before "mycar" is replaced, so the date check below sees
                // the values from before this save.
                JSONObject oldMyCar = App.getMyCar();
                JSONObject user = App.getUserInfo();
                try {
                    user.put("mycar", AppUtil.toJsonObject((String) result
                            .payload));
                    App.setUserInfo(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is true when at least one of the two old dates was set.
                // The type 11 alert appears only when both were blank.
                boolean oldMyCarHaveDateInfo = false;
                String yearlycheckdate = oldMyCar.optString("yearlycheckdate");
                String insuranceExpireDate = oldMyCar
                        .optString("insuranceExpireDate");
                if (StringUtils.isNotBlank(yearlycheckdate)
                        || StringUtils.isNotBlank(insuranceExpireDate)) {
                    oldMyCarHaveDateInfo = true;
                }
                // 更新之前旧车辆信息中年检到期和保险到期日期都为空时弹出提示
                if (oldMyCarHaveDateInfo) {
                    saved();
                } else {
                    DialogAlert alert = new DialogAlert(INSTANCE, this, Constants.ALERT_MY_CAR_BAOXIAN_ZIXUN_HINT);
                    // DialogAlert reports only its confirm button, so the save ends when the
                    // alert closes, by either button.
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            saved();
                        }
                    });
                    alert.show();
                }
            }
        } else if (result.returnCode == 2102) {// 违章查询信息不正确
            toast("违章查询信息不正确");
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    public void onConfirm() {
        String id = getSp(Constants.SP_BAOXIAN_DUE_HINT_ZIXUNID, "");
        if (StringUtils.isNotBlank(id)) {
            executeWeb(1, DEFAULT_TASK_TEXT, id);
        }
    }

    /** The save's finish: sets result 200, shows the saved toast and goes back. */
    private void saved() {
        // Result 200 is what MyCarT's onActivityResult waits for before refreshing its car views.
        setResult(200);
        toast("保存成功");
        goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            switch (requestCode) {
            case REQUEST_CODE_PICK_CITY:
                // The picked city goes through App.pickCity and is then shown from App.gCity, not
                // taken directly from the extra.
                App.pickCity(data.getStringExtra("city"));
                cityTxt.setText(App.gCity);
                break;
            case REQUEST_CODE_PICK_INSURANCE_COMPANY:
                insuranceCompanyTxt.setText(data.getStringExtra("data"));
                break;
            }
        }
    }
}
