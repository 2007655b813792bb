/*
 * Shows and edits the signed-in user's profile held in the inherited gUser JSON: name, gender,
 * city and purchase dealer, plus the avatar, a password change and logout. init copies gUser
 * fields into the text views. Edits come back along three paths: refreshInput from the name
 * dialog, callBack from the gender popup, and onActivityResult from the city and dealer pickers.
 * Each path writes the changed field into gUser and then calls updateUser2server. City and dealer
 * form a one-way pair: once both texts are non-blank, isUnEdit locks them, removing their arrows
 * and ignoring taps.
 */
package com.syrovel.chevy.t.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.dialog.DialogInput;
import com.syrovel.chevy.t.dialog.PopViewGender;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.util.ALog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoT extends UserEditBaseT implements DialogInput.InputCallBackListener,
        PopViewGender.CallBackListener {

    @ViewInject(R.id.username_txt)
    private TextView userNameTxt;
    @ViewInject(R.id.gender_txt)
    private TextView genderTxt;
    @ViewInject(R.id.city_txt)
    private TextView cityTxt;
    @ViewInject(R.id.dealer_txt)
    private TextView dealerTxt;
    @ViewInject(R.id.root_view)
    private View rootView;

    /**
     * Dealer JSON currently chosen. init loads it from gUser's dealerid, the dealer picker result
     * replaces it, and it is passed back to DealerPickT as the preselection. It is null when no
     * dealer is found.
     */
    private JSONObject dealer;

    /**
     * Request codes that let onActivityResult tell the city picker's result from the dealer
     * picker's.
     */
    private final int REQUEST_CODE_PICK_CITY = 100;
    private final int REQUEST_CODE_PICK_DEALER = 101;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "个人信息");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        initNaviHeadView();
        init();
    }

    private void init() {
        // The default avatar depends on gUser's sex: the boy drawable only for the one literal
        // compared below, and the girl drawable for anything else, including a missing value. A
        // non-blank avatarurl sets haveAvatar and loads the image, showing that default while
        // loading, on an empty URI and on failure. A blank one shows the default directly.
        String url = gUser.optString("avatarurl");
        int defaultImgId;
        if (StringUtils.equals(gUser.optString("sex"), "男")) {
            defaultImgId = R.drawable.user_boy;
        } else {
            defaultImgId = R.drawable.user_girl;
        }
        if (StringUtils.isNotBlank(url)) {
            haveAvatar = true;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImgId).showImageForEmptyUri(defaultImgId).showImageOnFail(defaultImgId)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            imageLoader.displayImage(url, avatarImg, options);
        } else {
            avatarImg.setImageResource(defaultImgId);
        }

        genderTxt.setText(gUser.optString("sex"));
        userNameTxt.setText(gUser.optString("fullname"));
        cityTxt.setText(gUser.optString("city"));
        // The dealer text stays empty when no dealer is found for the stored dealerid.
        // initCityAndDealerStyle must run after both texts are set because it reads them.
        dealer = AppService.getDealerById(gUser.optString("dealerid"));
        dealerTxt.setText(dealer == null ? "" : dealer.optString("dealername"));
        initCityAndDealerStyle();
    }

    /**
     * True once both the city and dealer texts are non-blank, and from then on the two fields are
     * read-only. For example, city set and dealer empty gives false, so both stay tappable.
     */
    private boolean isUnEdit() {
        return StringUtils.isNotBlank(cityTxt.getText().toString()) && StringUtils.isNotBlank(dealerTxt.getText().toString());
    }

    /**
     * Shows the right arrow on both fields only while they are still editable; passing 0 clears
     * the drawable.
     */
    private void initCityAndDealerStyle() {
        cityTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, isUnEdit() ? 0 : R.drawable.right_arrow, 0);
        dealerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, isUnEdit() ? 0 : R.drawable.right_arrow, 0);
    }

    @Override
    public void goBack() {
        // When opened from the splash screen, back leads to IndexT instead of the normal back
        // behavior.
        if (getIntentBoolean("fromSplash")) {
            open(IndexT.class, true);
        } else {
            super.goBack();
        }
    }

    @Override
    @OnClick({R.id.username_txt, R.id.city_txt,
            R.id.gender_txt, R.id.password_modify_layout, R.id.dealer_txt,
            R.id.logout_layout})
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.username_txt) {
            // The name dialog is prefilled from App.getUserInfo(), while refreshInput compares the
            // result against gUser.
            DialogInput userNameInput = new DialogInput(INSTANCE, this, "请输入",
                    "您的姓名", InputType.TYPE_CLASS_TEXT, 0, App.getUserInfo().optString("fullname"));
            userNameInput.show();
        } else if (id == R.id.gender_txt) {
            PopViewGender pickGender = new PopViewGender(INSTANCE, this);
            pickGender.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.password_modify_layout) {
            open(ResetPwdT.class);
        } else if (id == R.id.city_txt) {
            // City and dealer taps do nothing once both are set.
            if (!isUnEdit()) {
                open(CityLT.class, REQUEST_CODE_PICK_CITY, "city", cityTxt.getText().toString());
            }
        } else if (id == R.id.dealer_txt) {
            if (!isUnEdit()) {
                // A dealer can only be picked after a city, since the picker receives the city
                // text along with the current dealer.
                if (StringUtils.isBlank(cityTxt.getText().toString())) {
                    toast("请选择所在城市");
                } else {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("city", cityTxt.getText().toString());
                    args.put("dealer", dealer);
                    open(DealerPickT.class, REQUEST_CODE_PICK_DEALER, args);
                }
            }
        } else if (id == R.id.logout_layout) {
            alertWithCancel("确定要退出当前帐号吗？", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // logout runs before goBack, so the previous screen is reached with the
                    // session already cleared.
                    logout();
                    goBack();
                }
            });
        }
    }

    /**
     * Clears the in-memory user and the unread flag, resets the push alias to empty and removes
     * the three saved login entries. It then calls handleUserRefresh so the logged-out state is
     * applied.
     */
    private void logout() {
        gUser = null;
        App.gHaveUnreadQuan = false;
        App.setJpushAlias("");
        removeSp(Constants.LAST_LOGIN_USER_INFO);
        removeSp(Constants.LAST_LOGIN_USER_USERNAME);
        removeSp(Constants.LAST_LOGIN_USER_PASSWORD);
        handleUserRefresh();
    }

    @Override
    public void refreshInput(int flag, String result) {
        // Only flag 0 is handled. The server is called only when the new name differs from gUser's
        // fullname, so confirming an unchanged name sends nothing.
        if (flag == 0) {
            userNameTxt.setText(result);
            if (!StringUtils.equals(userNameTxt.getText().toString(), gUser.optString("fullname"))) {
                try {
                    gUser.put("fullname", userNameTxt.getText().toString());
                    updateUser2server();
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void callBack(PopViewGender.TypeEnum type) {
        if (type == PopViewGender.TypeEnum.GIRL) {
            genderTxt.setText("女");
        } else {
            genderTxt.setText("男");
        }
        // Choosing the gender already stored changes nothing and sends no update.
        if (!StringUtils.equals(genderTxt.getText().toString(), gUser.optString("sex"))) {
            // Only the default avatar follows the gender; an avatar loaded from a URL (haveAvatar)
            // is left untouched.
            if (!haveAvatar) {
                int defaultImgId = StringUtils.equals(genderTxt.getText().toString(), "男") ? R.drawable.user_boy : R.drawable.user_girl;
                avatarImg.setImageResource(defaultImgId);
            }
            try {
                gUser.put("sex", genderTxt.getText().toString());
                updateUser2server();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers report success with result code 200. Any other code, such as a cancel, leaves
        // the fields unchanged.
        if (resultCode == 200) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_CITY:
                    App.pickCity(data.getStringExtra("city"));
                    cityTxt.setText(App.gCity);
                    break;
                case REQUEST_CODE_PICK_DEALER:
                    dealer = AppUtil.toJsonObject(data.getStringExtra("dealer"));
                    dealerTxt.setText(dealer.optString("dealername"));
                    break;
            }
            // Nothing is saved until a dealer is known, whichever picker returned. For example, a
            // user with no dealer who picks a city sees the new city and a prompt, but gUser keeps
            // the old city. Picking a dealer afterwards saves both city and dealerid and locks the
            // pair.
            if (dealer == null || dealer.length() == 0) {
                toast("请选择购车经销商");
            } else {
                initCityAndDealerStyle();
                try {
                    gUser.put("city", cityTxt.getText().toString());
                    if (dealer != null && dealer.length() > 0) {
                        gUser.put("dealerid", dealer.optString("dealerid"));
                    }
                    updateUser2server();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ALog.e(e);
                }
            }
        }
    }
}
