/*
 * Base activity that adds social sharing. onShareClick opens a PopViewShare popup, and its
 * callBack picks WeChat friends, WeChat Moments or Sina Weibo, gets share parameters from
 * overridable getters and calls Platform.share. ShareSDK reports the outcome on the listener
 * methods, which wrap it in a Message and post it to shareHandler, so handleMessage runs on the
 * thread that created the activity. ShareSDK is started in onCreate and stopped in onDestroy, so
 * sharing works only between those calls. Subclasses must set rootView and override the getters to
 * supply content.
 */
package com.syrovel.chevy.t.sub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.dialog.PopViewShare;
import com.syrovel.chevy.util.ALog;

import java.util.HashMap;

/**
 * 分享类
 */
public class ShareT extends BaseT implements PopViewShare.CallBackListener,
		PlatformActionListener, Handler.Callback {

	/**
	 * Created during construction with this activity as its callback, so it is bound to the
	 * creating thread's looper; every ShareSDK result is routed through it.
	 */
	protected Handler shareHandler = new Handler(this);
	/**
	 * Built on the first pickShare call and reused afterwards.
	 */
	protected PopViewShare sharePopView;
	/**
	 * Subclasses must assign this before pickShare runs, because it anchors the popup.
	 */
	protected View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before any click can reach callBack, so getPlatform is only called on a
		// started SDK; onDestroy pairs this with stopSDK.
		ShareSDK.initSDK(this);
	}

	public void onShareClick(View v) {
		pickShare();
	}

	protected void pickShare() {
		if (sharePopView == null)
			sharePopView = new PopViewShare(INSTANCE, this);
		// Shown at the bottom of the window that holds rootView, horizontally centred.
		sharePopView.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void callBack(PopViewShare.TypeEnum type) {
		// Each branch follows the same order: get the platform, attach this as listener, build
		// params, share. The listener must be attached before share so that onComplete, onCancel
		// and onError reach this activity.
		if (type == PopViewShare.TypeEnum.WeChatFriend) {
			Platform inviteWeixinPlat = ShareSDK.getPlatform(this,
					Wechat.NAME);
			// 设置分享事件回调
			inviteWeixinPlat.setPlatformActionListener(this);
			Wechat.ShareParams inviteWeixinSp = getWechatShareParams();
			// 执行分享
			inviteWeixinPlat.share(inviteWeixinSp);
			inviteWeixinPlat.setPlatformActionListener(this);
		} else if (type == PopViewShare.TypeEnum.WeChatMoments) {
			Platform shareWeixinPlat = ShareSDK.getPlatform(this,
					 WechatMoments.NAME);
			// 设置分享事件回调
			shareWeixinPlat.setPlatformActionListener(this);
			WechatMoments.ShareParams shareWeixinSp = getWechatMomentsShareParams();
			// 执行分享
			shareWeixinPlat.share(shareWeixinSp);
			shareWeixinPlat.setPlatformActionListener(this);
		} else if (type == PopViewShare.TypeEnum.SinaWeiBo) {
			// Unlike the WeChat branches, Weibo also gets SSOSetting(true) before the listener is
			// set and the share call is made.
			Platform shareSinaPlat = ShareSDK.getPlatform(this,
					SinaWeibo.NAME);
			// SSO设置
			shareSinaPlat.SSOSetting(true);
			// 设置分享事件回调
			shareSinaPlat.setPlatformActionListener(this);
			SinaWeibo.ShareParams shareSinaSp = getSinaShareParams();
			// 执行分享
			shareSinaPlat.share(shareSinaSp);
			shareSinaPlat.setPlatformActionListener(this);
		}
		// This toast runs for every type, including one that matches no branch, as soon as share
		// returns rather than when sharing finishes.
		toast("\u8bf7\u7a0d\u7b49\uff0c\u5206\u4eab\u4e2d...");
	}

	/**
	 * These default share-parameter hooks return null; subclasses override the one for each
	 * platform they offer.
	 */
	protected WechatMoments.ShareParams getWechatMomentsShareParams() {
		return null;
	}

	protected Wechat.ShareParams getWechatShareParams() {
		return null;
	}

	protected SinaWeibo.ShareParams getSinaShareParams() {
		return null;
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		ALog.e("onComplete...");
		// arg1 encodes the outcome for handleMessage (1 complete, 2 error, 3 cancel), arg2 carries
		// the ShareSDK action code and obj the platform.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		ALog.e("onCancel...");
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		shareHandler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		ALog.e("onError..." + action + "---" + t.getMessage());
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// For errors obj holds the Throwable rather than the Platform, which is why case 2 in
		// handleMessage tests its exception type.
		msg.obj = t;
		shareHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Starts from the action name, so with action 9 a completed share logs the platform name
		// followed by " completed at ACTION_SHARE".
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			// 成功
			Platform plat = (Platform) msg.obj;
			text = plat.getName() + " completed at " + text;
		}
			break;
		case 2: {
			// Only errors reach the user as a toast. The two WeChat exception types show a
			// resource string and any other error shows a generic message; success and cancel are
			// only logged.
			if (msg.obj instanceof WechatClientNotExistException) {
				text = getResources().getString(R.string.wechat_client_inavailable);
			} else if (msg.obj instanceof WechatTimelineNotSupportedException) {
				text = getResources().getString(R.string.wechat_client_inavailable);
			} else {
				// 失败
				text = "\u5206\u4eab\u5931\u8d25";
			}
			toast(text);
		}
			break;
		case 3: {
			// 取消
			Platform plat = (Platform) msg.obj;
			text = plat.getName() + " canceled at " + text;
		}
			break;
		}

		ALog.e(text);
		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
	}

	// 将action转换为String
	public String actionToString(int action) {
		// Maps ShareSDK action codes to names for the log text; codes not listed, such as 3 or 4,
		// give UNKNOWN.
		String status;
		switch (action) {
		case 1:
			status = "ACTION_AUTHORIZING";
			break;
		case 2:
			status = "ACTION_GETTING_FRIEND_LIST";
			break;
		case 6:
			status = "ACTION_FOLLOWING_USER";
			break;
		case 5:
			status = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case 7:
			status = "ACTION_TIMELINE";
			break;
		case 8:
			status = "ACTION_USER_INFOR";
			break;
		case 9:
			status = "ACTION_SHARE";
			break;
		default:
			status = "UNKNOWN";
			break;
		}
		return status;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the initSDK call in onCreate and runs before the activity's own teardown.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
