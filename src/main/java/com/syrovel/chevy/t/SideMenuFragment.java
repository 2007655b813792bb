/*
 * Builds the content of IndexT's sliding side menu, using the menu view that the host's
 * sliding-menu helper supplies instead of inflating one. The header is filled from the login state
 * and the user JSON. Every listed entry is wired to onClick, which opens the matching screen and
 * sends logged-out users to LoginT where an entry requires login. It then posts a delayed message
 * that toggles the menu. userInfoSetup re-reads the login state and user data on each call, so
 * calling it again refreshes the header.
 */
package com.syrovel.chevy.t;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.car.MyCarT;
import com.syrovel.chevy.t.car.MyYuyueRateLT;
import com.syrovel.chevy.t.huodong.MyHuodongLT;
import com.syrovel.chevy.t.sub.AboutT;
import com.syrovel.chevy.t.sub.FeedBackT;
import com.syrovel.chevy.t.sub.MyAccountT;
import com.syrovel.chevy.t.sub.SetT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.t.user.UserInfoT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.DeviceInfo;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SideMenuFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Sliding-menu view owned by IndexT's helper. Every findViewById in this class searches it, so
	 * it must be set before userInfoSetup or addClickListener run.
	 */
	private View view;
	private IndexT indexT;
	
	public SideMenuFragment() {}
	
	/**
	 * The host activity supplies the menu view, the login state, the image loader and navigation,
	 * and every method here goes through it.
	 */
	public SideMenuFragment(IndexT indexT) {
		this.indexT = indexT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this object, and with it the indexT and view references,
		// across configuration changes.
		this.setRetainInstance(true);
		if (indexT != null && indexT.mHelper != null) {
			view = indexT.mHelper.getSlidingMenu();
		}
		
		// The header is filled before the listeners are attached. Both look up children of view,
		// so view must already be resolved above.
		userInfoSetup();
		addClickListener(R.id.account_layout, R.id.car_txt, R.id.activity_txt,
				R.id.set_txt, R.id.evaluate_txt, R.id.feedback_txt, R.id.dianping_txt,
				R.id.about_txt, R.id.top_user_info_layout);
	}
	
	/**
	 * The unread badge shows only when the user is logged in and App.gHaveUnreadQuan is set. A
	 * logged-out user never sees it, even if the flag is true.
	 */
	public void updateQuanUnreadView() {
		View unreadView = view.findViewById(R.id.side_quan_unread_img);
		if (indexT.isLogin()) {
			unreadView.setVisibility(App.gHaveUnreadQuan ? View.VISIBLE : View.GONE);
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}
	
	public void userInfoSetup() {
		updateQuanUnreadView();

		LinearLayout userLayout = (LinearLayout) view.findViewById(R.id.top_user_info_layout);
		// The header height is a fixed fraction of the usable height minus the common_8 dimension.
		// For example, a 1920 px screen with a 60 px status bar gives y = 1860, and 1860 ×
		// 0.16949153 ≈ 315.25. If common_8 is 16 px, the result 299.25 truncates to 299.
		int y = DeviceInfo.getScreenHeight(indexT) - DeviceInfo.getStatusBarHeight(indexT);
		int userLayoutHegiht = (int) (y * 0.16949153F - indexT.getResources().getDimension(R.dimen.common_8));
		userLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, userLayoutHegiht));
		
		ImageView avatarImg = (ImageView) view.findViewById(R.id.avatar_img);
		ImageView uclubIconImg = (ImageView) view.findViewById(R.id.uclub_icon_img);
		ImageView rightArrowImg = (ImageView) view.findViewById(R.id.right_arrow_img);

		TextView userNameTxt = (TextView) view.findViewById(R.id.user_name_txt);
		TextView mobileTxt = (TextView) view.findViewById(R.id.user_mobile_txt);

		if (indexT.isLogin()) {
			JSONObject gUser = App.getUserInfo();
			ALog.d("userInfoSetup：--->" + gUser);
			String url = gUser.optString("avatarurl");
			
			int defaultImgId;
			// The default avatar is chosen by comparing the sex field to a fixed value. A missing
			// field gives an empty string, which falls through to the girl drawable.
			if(StringUtils.equals(gUser.optString("sex"), "男")) {
				defaultImgId = R.drawable.user_boy;
			} else {
				defaultImgId = R.drawable.user_girl;
			}
			// With a non-blank URL, the loader shows the default drawable while loading, for an
			// empty URI and on failure, and caches in memory and on disk. Otherwise the default
			// drawable is set directly.
			if (StringUtils.isNotBlank(url)) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(defaultImgId) // 设置异步加载图片显示图片
						.showImageForEmptyUri(defaultImgId) // 设置图片照为空时显示图片.
						.showImageOnFail(defaultImgId) // 设置加载失败显示的图片.
						.cacheInMemory(true) // Set whether loaded images should be
												// cached in memory.设置缓存到内存.
						.cacheOnDisk(true) // Set whether loaded images should be
											// cached on disk.设置缓存到磁盘.
						.considerExifParams(true)
						.build();// 构建.

				indexT.imageLoader.displayImage(url, avatarImg, options);
			} else {
				avatarImg.setImageResource(defaultImgId);
			}
			userNameTxt.setText(gUser.optString("fullname"));
			mobileTxt.setText(gUser.optString("mobile"));
			// This re-reads the user JSON from App rather than using gUser. A missing isuclub
			// counts as false and hides the badge.
			uclubIconImg.setVisibility(App.getUserInfo().optBoolean("isuclub") ? View.VISIBLE : View.GONE);
			// A logged-in header shows the pen icon, while a logged-out one shows the arrow with
			// placeholder texts.
			rightArrowImg.setImageResource(R.drawable.side_pen);
		} else {
			userNameTxt.setText("登录MyChevy");
			mobileTxt.setText("体验更多功能");
			uclubIconImg.setVisibility(View.GONE);
			avatarImg.setImageResource(R.drawable.user_boy);
			rightArrowImg.setImageResource(R.drawable.right_arrow);
		}

	}

	/**
	 * Registers this fragment as the listener for each id. An id missing from view makes
	 * findViewById return null, and the call then throws.
	 */
	public void addClickListener(int... onClickId) {
		for (int each : onClickId) {
			view.findViewById(each).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These branches check indexT.isLogin(). The activity, rating and settings branches check
		// App.isLogin() and pass a request code that identifies which page the login was for.
		case R.id.top_user_info_layout:
			if (indexT.isLogin()) {
				indexT.open(UserInfoT.class);
			} else {
				indexT.open(LoginT.class);
			}
			break;
		case R.id.about_txt:
			indexT.open(AboutT.class);
			break;
		case R.id.account_layout:
			if (indexT.isLogin()) {
				indexT.open(MyAccountT.class);
			} else {
				indexT.open(LoginT.class);
			}
			break;
		case R.id.car_txt:
			indexT.open(MyCarT.class);
			break;
		case R.id.activity_txt:
			if (App.isLogin()) {
				indexT.open(MyHuodongLT.class);
			} else {
				indexT.open(LoginT.class, Constants.LOGIN_REQUEST_CODE_MY_HUODONG_LIST);
			}
			break;
		case R.id.dianping_txt:
			if (App.isLogin()) {
				indexT.open(MyYuyueRateLT.class);
			} else {
				indexT.open(LoginT.class, Constants.LOGIN_REQUEST_CODE_YUYUE_RATE);
			}
			break;
		case R.id.set_txt:
			if (App.isLogin()) {
				indexT.open(SetT.class);
			} else {
				indexT.open(LoginT.class, Constants.LOGIN_REQUEST_CODE_SET);
			}
			break;
		case R.id.feedback_txt:
			indexT.open(FeedBackT.class);
			break;
		}
		// This runs after every click, including ids not matched above, and the handler toggles
		// the menu 600 ms later.
		mHandler.sendEmptyMessageDelayed(1, 600);
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what == 1 toggles the menu. Returning false lets the Handler's own
			// handleMessage run as well.
			if (msg.what == 1) {
				indexT.toggle();
			}
			return false;
		}
	});

}
