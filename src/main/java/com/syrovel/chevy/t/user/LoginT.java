/*
 * Login screen built on AdsT. It shows an optional login ad carousel, pre-fills the last username,
 * checks both fields and sends HttpService.login as task flag 0. On success taskDone clears the
 * article caches, saves the credentials to preferences, updates the user, push alias and stats
 * identity in App, notifies the side menu, sets result 200 and calls goBack. goBack is overridden
 * so that a screen opened from a loading ad continues to the ad target after login, or falls back
 * to IndexT without one.
 */
package com.syrovel.chevy.t.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.widgets.CirclePageIndicator;
import com.wbtech.ums.UmsAgent;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginT extends AdsT {

	@ViewInject(R.id.login_username_edit)
	private EditText userNameEt;

	@ViewInject(R.id.login_password_edit)
	private EditText passWordEt;

	/**
	 * Set only by a successful login in taskDone; goBack reads it to choose between the ad target
	 * and IndexT.
	 */
	private boolean loginSuccess;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		hideViewId(R.id.navi_left_img, true);
		addTextViewByIdAndStr(R.id.navi_left_txt, "\u53d6\u6d88");
		addTextViewByIdAndStr(R.id.navi_title_txt, "\u767b\u5f55");
		showViewById(R.id.navi_right_layout);
		addTextViewByIdAndStr(R.id.navi_right_txt, "\u6ce8\u518c");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initNaviHeadView();
		initAds();
		// Pre-filled from the username saved by an earlier successful login, with an empty
		// default.
		userNameEt.setText(getSp(Constants.LAST_LOGIN_USER_USERNAME, ""));
	}

	private void initAds() {
		// When no login ad exists the ad container is hidden instead of sized.
		if (AppService.haveAd4Type(Constants.AD_TYPE_LOGIN)) {
			// 设置广告
			FrameLayout adLayout = (FrameLayout) findViewById(R.id.ad_layout);
			int width = DeviceInfo.getScreenWidth(INSTANCE);
			// The height is 0.3125 of the screen width, so a 1080-pixel-wide screen gets a
			// 1080×337 banner after int truncation.
			int height = (int) (width * 0.3125F);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			adLayout.setLayoutParams(params);
			ViewPager adPager = (ViewPager) findViewById(R.id.ad_viewpager);
			CirclePageIndicator adIndicator = (CirclePageIndicator) findViewById(R.id.ad_indicator);
			// Registered under the login ad type so that adsSetup can find this pager and
			// indicator.
			ads.put(Constants.AD_TYPE_LOGIN, new AdMode(adPager, adIndicator));
			adsSetup(Constants.AD_TYPE_LOGIN);
		} else
			hideViewId(R.id.ad_layout, true);
	}

	@Override
	public void goBack() {
		// The intent may carry an "ad" JSON string; back navigation differs only when its adtype
		// equals the loading-ad type.
		JSONObject adData = AppUtil
				.toJsonObject(getIntentString("ad"));
		if (adData != null
				&& adData.optInt("adtype") == Constants.AD_TYPE_LOADING) {
			// After a login, the inherited loadingAdLoginSuccessAndTapFail flag is set before
			// adData goes to adTapHandle; without a login the user is sent to IndexT.
			if (loginSuccess) {
				loadingAdLoginSuccessAndTapFail = true;
				adTapHandle(adData, true);
			} else
				open(IndexT.class, true);
		} else
			super.goBack();
	}

	@Override
	public void onNaviLeftClick(View v) {
		goBack();
	}

	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		open(RegT.class);
	}

	@Override
	@OnClick({ 2131230899, 2131230900, 2131230901, 2131230902, 2131230898, 2131230897 })
	public void onClick(View v) {
		// Handles the register links, find-password and login confirm. Login needs both fields to
		// be non-blank before the request starts.
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.to_reg_layout)
			open(RegT.class);
		else if (id == R.id.btn_find_pwd)
			open(ForgotPwdT.class);
		else if (id == R.id.btn_confrim_login)
			if (StringUtils.isBlank(userNameEt.getText().toString()))
				toast("\u8bf7\u8f93\u5165\u7528\u6237\u540d");
			else if (StringUtils.isBlank(passWordEt.getText().toString()))
				toast("\u8bf7\u8f93\u5165\u5bc6\u7801");
			else {
				hideKb();
				// 网络请求登录
				doTask();
			}
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// Flag 0 is the login request; every other flag is passed on to AdsT.
		if (flag == 0)
			return HttpService.login(userNameEt.getText().toString(), passWordEt
					.getText().toString());
		return super.doTask(flag, params);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		// Only flag 0 is handled here. Every flag still reaches super.taskDone, except a null
		// login result, which returns early.
		if (flag == 0) {
			if (result == null) {
				toast("\u8bbf\u95ee\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
				return;
			} else if (result.isSuccess()) {
				// 清空缓存的文章活动数据
				try {
					// Cached articles and activities are cleared on login, and a
					// NullPointerException from an unset cache is swallowed.
					App.gHuodongCache.clear();
					App.gZixunCache.clear();
				} catch (NullPointerException e) {
				}
				loginSuccess = true;
				setSp(Constants.LAST_LOGIN_USER_USERNAME, userNameEt.getText()
						.toString());
				setSp(Constants.LAST_LOGIN_USER_PASSWORD, passWordEt.getText()
						.toString());
				// The payload is stored in App first, and the push alias and stats binding below
				// then read App.getIdpUserId.
				App.setUserInfo(result.payload);
				// 处理统一消息推送服务
				App.setJpushAlias(App.getIdpUserId());
				// 统计要同步用户
				UmsAgent
						.bindUserIdentifier(this, App.getIdpUserId());
				ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_SIDEMUNE, null);
				// Result 200 is set before goBack so that a caller that started this screen for a
				// result receives it.
				setResult(200);
				toast("\u767b\u5f55\u6210\u529f");
				goBack();
			} else
				toast(result.returnMsg);
		}
		super.taskDone(flag, result);
	}
}
