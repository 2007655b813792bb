/*
 * Shows the launch image, then after a fixed 3-second delay opens the intro on first install, or
 * otherwise a notification target, the loading ad or IndexT. onCreate records any notification
 * payload and starts the ad download, and the delayed message picks the destination when it fires.
 * While resumed, the same handler also re-downloads the ad on a RECEIVER_HANDLER_WHAT_FETCH_AD
 * message, and onDestroy cancels pending navigation messages.
 */
package com.syrovel.chevy.t;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.ImageUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SplashT extends AdsT {
	
	@ViewInject(R.id.splash_gif_ad_img) private ImageView imageView;
	/** 是否需要处理notification打开 */
	private JSONObject notifyData;

	@Override
	public String getPageName() {
		return "Loading页";
	}

	@Override
	public boolean shouldIgnoreCheckRateStateEveyTime() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Sets ImageUtil's big-image limits globally to this device's screen size.
		ImageUtil.MAX_WIDTH_BIG = DeviceInfo.getScreenWidth(INSTANCE);
		ImageUtil.MAX_HEIGHT_BIG = DeviceInfo.getScreenHeight(INSTANCE);
		// Device type "android1" picks the launch drawable, and any other type picks launch2.
		imageView.setImageResource(StringUtils.equals("android1", AppService
				.getDeviceType()) ? R.drawable.launch
				: R.drawable.launch2);

		String intentUri = getIntent().toURI();
		Uri uri = Uri.parse(intentUri);
		ALog.d("---scheme:" + uri.getScheme());
		// Only intents whose URI scheme is not mychevy are checked for a notifyData extra. For
		// mychevy links, notifyData stays null and the normal menu path is taken.
		if (!"mychevy".equals(uri.getScheme())) {
			// 可能是Notification打开
			notifyData = AppUtil.toJsonObject(getIntentString("notifyData"));
		}

		/** 每次启动下载广告 */
		downloadLoadingAd();
		// 如果是第一次安装启动, 则加载介绍页
		if (!getSp(Constants.SP_INTRO_SHOWED, false)) {
			sendMsg(MSG_WHAT_START_INTRO);
		} else {
			sendMsg(MSG_WHAT_START_MENU);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume so broadcast messages, such as what 13, reach this handler. It is
		// cleared again in onDestroy while still this one.
		ReceiverHandler.handler = sHandler;
	}

	private void sendMsg(int what) {
		sHandler.sendEmptyMessageDelayed(what, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The next screen registers its own handler before this one is destroyed.
		if (ReceiverHandler.handler == sHandler) {
			ReceiverHandler.handler = null;
		}
		// Pending navigation is removed so a destroyed splash cannot open another screen when the
		// delay runs out. A fetch-ad message is not removed here.
		sHandler.removeMessages(MSG_WHAT_START_MENU);
		sHandler.removeMessages(MSG_WHAT_START_INDEX);
		sHandler.removeMessages(MSG_WHAT_START_INTRO);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls exit(). The method returns false for every key and never calls the superclass
		// handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	private static final int MSG_WHAT_START_MENU = 1;
	private static final int MSG_WHAT_START_INDEX = 2;
	private static final int MSG_WHAT_START_INTRO = 3;
	
	
	private Handler sHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_WHAT_START_MENU) {
				// A non-empty notification payload takes priority over the loading ad, and
				// notifyOpenFromSplash is set before the payload is handed over.
				if (notifyData != null && notifyData.length()>0) {
					notifyOpenFromSplash = true;
					handleNotificationOpen(notifyData);
				} else {
					// LoadingAdT opens only when an ad of the loading type is available; otherwise
					// IndexT opens directly.
					if (AppService.haveAd4Type(Constants.AD_TYPE_LOADING)) {
						alphaOpen(LoadingAdT.class, true);
					} else {
						alphaOpen(IndexT.class, true);
					}
				}
			} else if (msg.what == MSG_WHAT_START_INDEX) {
				alphaOpen(IndexT.class, true);
			} else if (msg.what == MSG_WHAT_START_INTRO) {
				alphaOpen(IntroT.class, true);
			} else if (msg.what == Constants.RECEIVER_HANDLER_WHAT_FETCH_AD) {
				downloadLoadingAd();
			}
			return false;
		}
	});
}
