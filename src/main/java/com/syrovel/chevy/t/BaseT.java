/*
 * Base activity that the app's screens extend. It registers each screen with a shared task manager
 * and drives analytics and push lifecycle calls from onResume and onPause. It also supplies
 * navigation, preference, view and dialog helpers. Ad taps and push notifications are routed
 * either straight to a target screen or through SimpleOperation, which calls back into doTask and
 * taskDone here to fetch a news or activity detail first. The fields notifyTask, adTapNeedFinish,
 * notifyOpenFromSplash and delayNeedLoginTask carry state between the routing call and those later
 * callbacks, and checkRateState may show a rating dialog whose choices come back through the
 * RateListener methods.
 */
package com.syrovel.chevy.t;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.JPushHandler;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.t.car.BreakRuleLT;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.car.MyCarT;
import com.syrovel.chevy.t.car.MyYuyueRateLT;
import com.syrovel.chevy.t.car.YuyueLT;
import com.syrovel.chevy.t.dialog.DialogRate;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.t.huodong.HuodongLT;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.sub.FeedBackT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.t.zixun.ZixunDT;
import com.syrovel.chevy.t.zixun.ZixunLT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ActivityTaskManager;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.SimpleOperation;
import com.syrovel.chevy.util.TaskDelegate;
import com.syrovel.chevy.util.ToastUtil;
import com.syrovel.chevy.widgets.DialogProgress;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UmsAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the TaskDelegate that executeWeb and executeLocal pass to SimpleOperation, and as the
 * listener for its own DialogRate.
 */
public class BaseT extends FragmentActivity implements View.OnClickListener, DialogRate.RateListener, TaskDelegate {

	/** 网络异常，请检查您的网络设置！ */
	public static final String NET_WORK_UNABLE = "网络异常，请检查您的网络设置！";
	/**
	 * Progress text used by doTask, showDialog and the ad and notification detail fetches.
	 */
	public static final String DEFAULT_TASK_TEXT = "请稍等...";

	/**
	 * Created on the first showDialog call and then reused, so the text given on that first call
	 * is the one it keeps.
	 */
	private DialogProgress proDialog;
	/**
	 * Set to this in onCreate and used as the Context for dialogs and for starting activities
	 * during notification routing; it is null before onCreate runs.
	 */
	protected Activity INSTANCE;
	public ImageLoader imageLoader;

	public ActivityTaskManager tTaskManager;

	/**
	 * Handler for the navigation bar's left button; it goes back with the same slide animation as
	 * the hardware back key.
	 */
	public void onNaviLeftClick(View v) {
		goBack();
	}

	protected void initNaviHeadView() {
	}

	public void onNaviRightClick(View v) {
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before putActivity and checkRateState, which both use INSTANCE.
		this.INSTANCE = this;

		PushAgent.getInstance(App.INSTANCE).onAppStart();

		tTaskManager = ActivityTaskManager.getInstance();
		// The key is the simple class name, so two live instances of the same screen class share
		// one key; onDestroy removes by that same key.
		tTaskManager.putActivity(getClass().getSimpleName(), INSTANCE);
		imageLoader = ImageLoader.getInstance();
		
		// Runs on every screen creation, so the rating dialog can appear on any subclass until the
		// conditions in checkRateState stop it.
		this.checkRateState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tTaskManager.removeActivity(this.getClass().getSimpleName());
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection runs after the layout is inflated so annotated view fields in subclasses can
		// be bound; only this int overload of setContentView injects.
		ViewUtils.inject(this);
	}

	/**
	 * Falls back to the fully qualified class name when the layout has no navigation title view;
	 * the resulting exception from the null lookup is caught and ignored.
	 */
	public String getPageName() {
		String title = this.getClass().getName();
		try {
			TextView titleTxt = (TextView) findViewById(R.id.navi_title_txt);
			title = titleTxt.getText().toString();
		} catch (Exception e) {
		}
		return title;
	}

	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UmsAgent.onResume(this);
		JPushInterface.onResume(this);
		ALog.e("onResume getPageName:" + getPageName());
		// Forces portrait on every resume, whatever the subclass requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The splash screen never takes the push handler; onPause clears it, so only the screen in
		// front receives push messages.
		if (!(this instanceof SplashT)) {
			JPushHandler.handler = jPushHandler;
		}
		// Replays a login-gated ad stored by adTapHandle once the user is back and logged in; the
		// field is cleared either way so the ad cannot fire on a later resume.
		if (delayNeedLoginTask != null && isLogin()) {
			adTapHandle(delayNeedLoginTask, false);
		}
		delayNeedLoginTask = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		UmsAgent.onPause(this);
		JPushInterface.onPause(this);
		JPushHandler.handler = null;
	}

	public final boolean isNetOk() {
		return AndroidUtil.netOk(this);
	}

	/**
	 * The flag selects the branch in doTask(int, Object...) and taskDone; doTask() uses flag 0.
	 */
	public void doTask(int flag) {
		executeWeb(flag, DEFAULT_TASK_TEXT);
	}

	public void doTask() {
		executeWeb(0, DEFAULT_TASK_TEXT);
	}

	/**
	 * With no network only a toast is shown, no task runs and taskDone is not called; arg is
	 * passed through to doTask as args.
	 */
	public void executeWeb(int flag, String progressText, Object... arg) {
		if (isNetOk()) {
			SimpleOperation.execute(this, this, flag, progressText, arg);
		} else {
			ToastUtil.centerToast(this, NET_WORK_UNABLE);
		}
	}

	/**
	 * Same as executeWeb but without the network check.
	 */
	public void executeLocal(int flag, String progressText, Object... arg) {
		SimpleOperation.execute(this, this, flag, progressText, arg);
	}

	/**
	 * Thin wrappers over the app's SharedPreferences; each getter returns d when the key is
	 * absent.
	 */
	public boolean getSp(String k, boolean d) {
		return App.getSp().getBoolean(k, d);
	}

	public String getSp(String k, String d) {
		return App.getSp().getString(k, d);
	}

	public int getSp(String k, int d) {
		return App.getSp().getInt(k, d);
	}
	
	public long getLongSp(String k, long d) {
		return App.getSp().getLong(k, d);
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored.
	 */
	public void setSp(String k, int v) {
		App.getSp().edit().putInt(k, v).commit();
	}

	public void setSp(String k, long v) {
		App.getSp().edit().putLong(k, v).commit();
	}

	public void setSp(String k, boolean v) {
		App.getSp().edit().putBoolean(k, v).commit();
	}

	public void setSp(String k, String v) {
		App.getSp().edit().putString(k, v).commit();
	}

	public void removeSp(String k) {
		App.getSp().edit().remove(k).commit();
	}

	/**
	 * 返回按钮执行的方法
	 */
	public void goBack() {
		// The transition is set after finish so the slide pair applies to this screen closing.
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * 退出程序
	 */
	public void exitProgrames() {
		// Brings the home screen to the front and then kills this process, so activities are not
		// finished one by one and their onDestroy does not run.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void openTransition() {
		this.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	/**
	 * Opens cls with a fade; when finish is true the current screen is closed before the
	 * transition is set.
	 */
	public void alphaOpen(Class<? extends Activity> cls, boolean finish) {
		Intent myIntent = new Intent(this, cls);
		startActivity(myIntent);
		if (finish) {
			finish();
		}
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	public void open(Class<? extends Activity> cls, boolean finish) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		if (finish)
			finish();
		// overridePendingTransition must follow startActivity or finish to affect that change.
		this.openTransition();
	}

	public void open(Class<? extends Activity> cls) {
		this.open(cls, false);
	}

	public void open(Class<? extends Activity> cls, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivityForResult(intent, requestCode);
		this.openTransition();
	}

	/**
	 * Wraps a single key and value in a map so it goes through the same extra conversion as the
	 * map overloads.
	 */
	public void open(Class<? extends Activity> cls, int requestCode,
			String k, Object v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(k, v);
		this.open(cls, requestCode, map);
	}

	public void open(Class<? extends Activity> cls, int requestCode,
			Map<String, Object> map) {
		startActivityForResult(openWithMap(cls, map), requestCode);
		this.openTransition();
	}

	/**
	 * Converts each map value to a typed extra. A Bundle value is merged in whole and its own key
	 * is ignored. Any other type, JSONObject included, is stored as String.valueOf, so a receiver
	 * must parse a string: a JSONObject {"id":3} arrives as the text {"id":3}, and a null value
	 * arrives as "null".
	 */
	private Intent openWithMap(Class<? extends Activity> cls,
			Map<String, Object> map) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		for (Map.Entry<String, Object> each : map.entrySet()) {
			if (each.getValue() instanceof Boolean) {
				intent.putExtra(each.getKey(), (Boolean) each.getValue());
			} else if (each.getValue() instanceof Integer) {
				intent.putExtra(each.getKey(), (Integer) each.getValue());
			} else if (each.getValue() instanceof Long) {
				intent.putExtra(each.getKey(), (Long) each.getValue());
			}else if (each.getValue() instanceof String) {
				intent.putExtra(each.getKey(), String.valueOf(each.getValue()));
			}else if (each.getValue() instanceof Short) {
				intent.putExtra(each.getKey(), (Short) each.getValue());
			}else if (each.getValue() instanceof Bundle) {
				intent.putExtras((Bundle)each.getValue());
			} else {
				intent.putExtra(each.getKey(), String.valueOf(each.getValue()));
			}
		}
		return intent;
	}

	public void open(Class<? extends Activity> cls,
			Map<String, Object> map) {
		startActivity(openWithMap(cls, map));
		this.openTransition();
	}

	public void open(Class<? extends Activity> cls, String k,
			Object v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(k, v);
		this.open(cls, map);
	}

	/**
	 * The current screen is finished after the new one is started and the slide transition is set.
	 */
	public void open(Class<? extends Activity> cls, String k,
			Object v, boolean finish) {
		this.open(cls, k, v);
		if (finish) {
			this.finish();
		}
	}

	/**
	 * With no extras at all these return "", 0 or false; with extras but no such key, Bundle gives
	 * its own default, which for getString is null.
	 */
	public String getIntentString(String key) {
		Bundle b = this.getIntent().getExtras();
		return b == null ? "" : b.getString(key);
	}

	public int getIntentInt(String key) {
		Bundle b = this.getIntent().getExtras();
		return b == null ? 0 : b.getInt(key);
	}

	public boolean getIntentBoolean(String key) {
		Bundle b = this.getIntent().getExtras();
		return b == null ? false : b.getBoolean(key);
	}
	
	public long getIntentLong(String key) {
		Bundle b = this.getIntent().getExtras();
		return b == null ? 0 : b.getLong(key);
	}
	
	public short getIntentShort(String key) {
		Bundle b = this.getIntent().getExtras();
		return b == null ? 0 : b.getShort(key);
	}

	/**
	 * Sets this activity as the listener for each id so subclasses handle taps in onClick; an id
	 * missing from the layout makes findViewById return null and throws.
	 */
	public void addClickListener(int... onClickId) {
		for (int each : onClickId) {
			findViewById(each).setOnClickListener(this);
		}

	}

	public void addClickListener(View view, int... onClickId) {
		for (int each : onClickId) {
			view.findViewById(each).setOnClickListener(this);
		}
	}

	/**
	 * Looks the id up inside the given view rather than the activity layout; the view must be a
	 * TextView or the cast fails.
	 */
	public void addTextViewByIdAndStr(View view, int id, String showString) {
		TextView tv = (TextView) view.findViewById(id);
		tv.setText(showString);
	}
	
	/**
	 * 过重载到不同view中增加textview
	 * 
	 * @param view
	 *            用于放入的view
	 * @param showString
	 *            将要显示的字符串
	 */
	public void addTextViewByStr(View view, String showString) {
		TextView tv = (TextView) view;
		tv.setText(showString);
	}
	
	/**
	 * 往textview中吹如字符串
	 * 
	 * @param id
	 *            用于放入的view
	 * @param showString
	 *            要加入的字符串
	 */
	public void addTextViewByIdAndStr(int id, String showString) {
		TextView tv = (TextView) this.findViewById(id);
		tv.setText(showString);
	}

	/**
	 * Fills several TextViews in HashMap iteration order, which is not defined; each id must name
	 * a TextView.
	 */
	public void addTextViewByIdAndStr(Map<Integer, String> map) {
		for (Integer each : map.keySet()) {
			this.addTextViewByIdAndStr(each, map.get(each));
		}
	}

	public void addTextViewByIdAndStr(View view, Map<Integer, String> map) {
		for (Integer each : map.keySet()) {
			this.addTextViewByIdAndStr(view, each, map.get(each));
		}
	}

	/**
	 * Resolves the string resource first, then sets it on the view with that id.
	 */
	public void addTextByIdWithStringId(int viewId, int stringId) {
		this.addTextViewByIdAndStr(viewId, this.getResources()
				.getString(stringId));
	}

	/**
	 * 用于控件的显示
	 */
	public void showView(View myView) {
		myView.setVisibility(View.VISIBLE);
	}

	public void showViewById(int myView) {
		this.findViewById(myView).setVisibility(View.VISIBLE);
	}

	/**
	 * gone true removes the view from layout; false hides it but keeps its space.
	 */
	public void hideView(View myView, boolean gone) {
		myView.setVisibility(gone ? View.GONE : View.INVISIBLE);
	}
	
	public void hideViewId(int myView, boolean gone) {
		this.findViewById(myView).setVisibility(gone ? View.GONE : View.INVISIBLE);
	}

	public void setBackgroundByResId(int layoutId, int imgId) {
		this.findViewById(layoutId).setBackgroundResource(imgId);
	}

	public void setImageResByResId(int layoutId, int imgId) {
		ImageView imageView = (ImageView) this.findViewById(layoutId);
		imageView.setImageResource(imgId);
	}

	/**
	 * 弹出对话框，点确定按钮没有逻辑
	 * 
	 * @param text
	 *            对话框内容
	 */
	public void alert(String text) {
		new AlertDialog.Builder(this).setMessage(text)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 弹出对话框
	 * 
	 * @param text
	 *            对话框内容
	 * @param listener
	 *            点击确定后的回调
	 */
	public void alert(String text,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(text)
				.setPositiveButton("确定", listener).show();
	}

	/**
	 * 弹出对话框
	 * 
	 * @param text
	 *            内容
	 * @param listener
	 *            回调
	 */
	public void alertWithCancel(String text,
			DialogInterface.OnClickListener listener) {
		// The callback is bound to the negative button, and the positive button only dismisses the
		// dialog.
		new AlertDialog.Builder(this).setMessage(text)
				.setNegativeButton("确定", listener).setPositiveButton("取消", null)
				.show();
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideKb() {
		// With no focused view getCurrentFocus returns null and the exception is swallowed, so
		// nothing happens.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示虚拟键盘
	 */
	public void showKb() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput hides the keyboard if it is already shown, so this can also close it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void toast(String string) {
		ToastUtil.centerToast(this, string);
	}

	// 电话点击事件，提示弹出对话框
	public void tel(final String phone) {
		// Shows the number in a dialog; the call button starts ACTION_CALL directly, which Android
		// only allows with the CALL_PHONE permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(phone);
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent mIntent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + phone));
				startActivity(mIntent);
				dialog.dismiss();

			}
		});

		builder.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn;

		// Back goes through goBack so it gets the same animation as the navigation button, and
		// returns true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.goBack();
			isReturn = true;
		} else {
			isReturn = super.onKeyDown(keyCode, event);

		}
		return isReturn;
	}

	/**
	 * Closes every tracked activity, wipes both image caches and destroys the loader before ending
	 * the process; the loader cannot be used again in this process.
	 */
	public void exit() {
		tTaskManager.closeAllActivity();
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		imageLoader.destroy();
		System.exit(0);
	}

	public void showDialog() {
		this.showDialog(DEFAULT_TASK_TEXT);
	}

	/**
	 * showStr only takes effect when the dialog is first created; a dialog already showing is left
	 * as it is.
	 */
	public void showDialog(String showStr) {
		if (proDialog == null) {
			proDialog = new DialogProgress(INSTANCE, R.style.dialog, showStr);
		}
		if (!proDialog.isShowing())
			proDialog.show();
	}

	public void closeDialog() {
		// Does nothing when no dialog was ever created or it is not showing.
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	public boolean isLogin() {
		return App.isLogin();
	}

	/**
	 * Kept so taskDone can decide whether to finish after a detail fetch started by an ad tap
	 * returns.
	 */
	private boolean adTapNeedFinish;

	/**
	 * Routes a tapped ad by its redirecturl. notifyTask is cleared so a detail fetch started here
	 * is treated as an ad in taskDone. Only the first fromSplash element is read, and it defaults
	 * to false when none is given.
	 */
	public void adTapHandle(JSONObject ad, boolean finish, boolean... fromSplash) {
		adTapNeedFinish = finish;
		notifyTask = false;
		boolean fromSplash_ = false;
		if (fromSplash.length > 0) {
			fromSplash_ = fromSplash[0];
		}
		String redirecturl = ad.optString("redirecturl");
		// With no target URL a tap from the splash goes to the index with a fade, and any other
		// tap just finishes if asked.
		if (StringUtils.isBlank(redirecturl)) {
			if (fromSplash_) {
				this.alphaOpen(IndexT.class, true);
			} else if (finish) {
				finish();
			}
		} else {
			boolean needLogin = (1 == ad.optInt("needlogin"));
			int adType = ad.optInt("adtype");
			// A login-gated ad from a logged-out user is stored and the login screen opens with
			// the ad as an extra, which becomes a string; onResume replays the stored ad after
			// login. Ads of the login type bypass the gate.
			if (needLogin && !isLogin() && adType != Constants.AD_TYPE_LOGIN) {
				this.delayNeedLoginTask = ad;
				open(LoginT.class, "ad", ad, finish);
			} else {
				UmsAgent.onEvent(this,
						String.format("ad_%s", ad.optString("id")), "android",
						1);
				// Fixed keys open the list screens directly, passing fromSplash on.
				if ("zxindex".equals(redirecturl)) {
					open(ZixunLT.class, "fromSplash", fromSplash_, finish);
				} else if ("wdacindex".equals(redirecturl)) {
					open(MyCarT.class, "fromSplash", fromSplash_, finish);
				} else if ("bdindex".equals(redirecturl)) {
					open(NaviIndexT.class, "fromSplash", fromSplash_, finish);
				} else if ("hdindex".equals(redirecturl)) {
					open(HuodongLT.class, "fromSplash", fromSplash_, finish);
				}  else if (redirecturl.contains("zx/detail/")) {
					String id = redirecturl.replaceAll("zx/detail/", "");
					this.executeWeb(-101, DEFAULT_TASK_TEXT, id);
				}  else if (redirecturl.contains("hd/detail/")) {
					String id = redirecturl.replaceAll("hd/detail/", "");
					this.executeWeb(-102, DEFAULT_TASK_TEXT, id);
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(WebViewT.WEBVIEW_TYPE, Constants.WEBVIEW_TYPE_AD);
					map.put("data", ad);
					map.put("fromSplash", fromSplash_);
					open(WebViewT.class, map);
					if (finish) {
						finish();
					}
				}
			}
		}
	}

	/**
	 * Installed as JPushHandler.handler while this screen is resumed. The content text is parsed
	 * to JSON. A received message shows an in-app dialog and then calls the msgChange hook, and an
	 * opened notification is routed directly.
	 */
	private Handler jPushHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ALog.e("baseT handleMessage...");
			if (msg.what == Constants.RECEIVER_HANDLER_WHAT_PUSH_MSG) {
				JSONObject msgJSON = AppUtil.toJsonObject(msg.getData()
						.getString("content"));
				handleNotificationData(msgJSON);
				msgChange();
			} else if (msg.what == Constants.RECEIVER_HANDLER_WHAT_PUSH_MSG_OPEN) {
				JSONObject msgJSON = AppUtil.toJsonObject(msg.getData()
						.getString("content"));
				handleNotificationOpen(msgJSON);
			}

		}
	};

	/**
	 * A blank type only leads to the index when the notification was opened from the splash. Every
	 * launch below reuses one intent with CLEAR_TOP and NEW_TASK and the fromSplash flag.
	 */
	public void handleNotificationOpen(final JSONObject msg) {
		if (StringUtils.isBlank(msg.optString("type"))) {
			if (notifyOpenFromSplash) {
				jpushOpenIndex();
			}
			return;
		}

		int msgType = msg.optInt("type");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fromSplash", notifyOpenFromSplash);

		// 1:内置浏览
		if (1==msgType) {
			String link = msg.optString("link");
			if (StringUtils.isNotBlank(link)) {
				intent.setClass(INSTANCE, WebViewT.class);
				intent.putExtra(WebViewT.WEBVIEW_TYPE, Constants.WEBVIEW_TYPE_LINK);
				intent.putExtra("link", link);
				INSTANCE.startActivity(intent);
				if (notifyOpenFromSplash) {
					finish();
				}
				return;
			}
			
		}
		
		// 2:预约
		if (2 == msgType && isLogin()) {
			intent.setClass(INSTANCE, YuyueLT.class);
			INSTANCE.startActivity(intent);
			if (notifyOpenFromSplash) {
				finish();
			}
		}

		// 3:违章
		else if (3 == msgType && isLogin()) {
			intent.setClass(INSTANCE, BreakRuleLT.class);
			INSTANCE.startActivity(intent);
			if (notifyOpenFromSplash) {
				finish();
			}
		}

		// 4:服务公告； 8:优惠公告; 9:车主讲堂
		else if ((4 == msgType || 8 == msgType || 9 == msgType)  && StringUtils.isNotBlank(msg.optString("newsid"))) {
			// Marks the fetch as coming from a notification, so taskDone opens the detail with
			// notification flags instead of the ad path.
			notifyTask = true;
			executeWeb(-101, DEFAULT_TASK_TEXT, msg.optString("newsid"));
		}

		// 5:活动公告
		else if (5 == msgType && StringUtils.isNotBlank(msg.optString("activityid"))) {
			notifyTask = true;
			executeWeb(-102, DEFAULT_TASK_TEXT, msg.optString("activityid"));
		}

		// 6:服务到期
		else if (6 == msgType && isLogin()) {
			intent.setClass(INSTANCE, MyCarInfoT.class);
			INSTANCE.startActivity(intent);
			if (notifyOpenFromSplash) {
				finish();
			}
		}
		
		// 7:评待评
		else if (7 == msgType && isLogin()) {
			intent.setClass(INSTANCE, MyYuyueRateLT.class);
			INSTANCE.startActivity(intent);
			if (notifyOpenFromSplash) {
				finish();
			}
		} else {
			if (notifyOpenFromSplash) {
				jpushOpenIndex();
			}
		}
	}
	
	/**
	 * Opens the index above a cleared task and finishes the current screen with a fade.
	 */
	private void jpushOpenIndex() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(INSTANCE, IndexT.class);
		INSTANCE.startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * Decides whether routing finishes the current screen and whether failures fall back to the
	 * index; it is never assigned in this class, so it stays false unless a subclass sets it.
	 */
	protected boolean notifyOpenFromSplash;
	/**
	 * Only read by openIndex, where it makes a failed fetch open the index with a slide.
	 */
	protected boolean loadingAdLoginSuccessAndTapFail;
	/**
	 * True for detail fetches started by a notification and false for those started by an ad; it
	 * is set before executeWeb so taskDone can tell the two apart.
	 */
	private boolean notifyTask;

	@Override
	public HttpResult doTask(int flag, Object... args) throws Exception {
		if (flag == -101)
			return HttpService.getChevynews((String) args[0]);
		else if (flag == -102) {
			String gcityName = App.getGCity();
			return HttpService.getActivity((String) args[0], gcityName);
		}
		return null;
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		// Any other flag is ignored here. A null result or a failure falls back to openIndex with
		// a toast, and a success with an empty array falls back silently.
		if (flag == -101 || flag == -102) {
			if (result == null) {
				openIndex();
				toast("访问失败，请稍后重试！");
			} else {
				if (result.isSuccess()) {
					// Only the first element of the returned array is used.
					JSONArray lst = AppUtil.toJsonArray((String) result.payload);
					JSONObject data = null;
					if (lst.length() > 0) {
						data = lst.optJSONObject(0);
					}
					if (data != null) {

						if (notifyTask) {
							Intent intent = new Intent(INSTANCE,
									flag == -101 ? ZixunDT.class
											: HuodongDT.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("fromSplash", notifyOpenFromSplash);
							// Concatenating with "" stores the JSON as a string extra, the same
							// form openWithMap produces.
							intent.putExtra("data", "" + data);
							INSTANCE.startActivity(intent);
							if (notifyOpenFromSplash) {
								finish();
							}
						} else {
							if (flag == -101) {
								// On the ad path the news detail also gets adMode true; the data
								// object is stringified by openWithMap.
								Map<String, Object> extras = new HashMap<String, Object>();
								extras.put("adMode", true);
								extras.put("data", data);
								extras.put("fromSplash", notifyOpenFromSplash);
								open(ZixunDT.class, extras);
								if (adTapNeedFinish) {
									finish();
								}
							} else {
								Map<String, Object> extras = new HashMap<String, Object>();
								extras.put("data", data);
								extras.put("fromSplash", notifyOpenFromSplash);
								open(HuodongDT.class, extras);
								if (adTapNeedFinish) {
									finish();
								}
							}

						}

					} else {
						openIndex();
					}
				} else {
					openIndex();
					toast(result.returnMsg);
				}
			}
		}
	}

	private void openIndex() {
		// Opens the index only for a notification fetch from the splash (fade) or when
		// loadingAdLoginSuccessAndTapFail is set (slide); otherwise the current screen stays.
		if (notifyTask && notifyOpenFromSplash) {
			alphaOpen(IndexT.class, true);
		} else if (this.loadingAdLoginSuccessAndTapFail) {
			open(IndexT.class, true);
		}
	}

	protected void msgChange() {
	}

	/**
	 * Shows an in-app dialog for a push received while a screen is in front. Type 1 without a link
	 * is information only. Types 7, 8 and 9 and all others get an action button that reuses
	 * handleNotificationOpen with the same message, so the routing and login rules there apply.
	 * Type 1 with a link lands in the final else.
	 */
	protected void handleNotificationData(final JSONObject msg) {
		final String alert = msg.optString("alert_msg");
		int msgType = msg.optInt("type");
		if (1 == msgType && StringUtils.isBlank(msg.optString("link"))) {
			new AlertDialog.Builder(BaseT.this)
					.setTitle(MsgService.getMsgTitleForPush(msgType))
					.setMessage(alert).setPositiveButton("关闭", null).show();
		} else if(7 == msgType){
			new AlertDialog.Builder(BaseT.this)
					.setTitle(MsgService.getMsgTitleForPush(msgType))
					.setMessage(alert).setPositiveButton("我知道了", null)
					.setNegativeButton("立即评价", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleNotificationOpen(msg);
						}
					}).show();
		} else if(8 == msgType || 9 == msgType){
			new AlertDialog.Builder(BaseT.this)
					.setTitle(MsgService.getMsgTitleForPush(msgType))
					.setMessage(alert).setPositiveButton("我知道了", null)
					.setNegativeButton("相关资讯", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleNotificationOpen(msg);
						}
					}).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(BaseT.this)
					.setTitle(MsgService.getMsgTitleForPush(msgType))
					.setMessage(alert)
					.setNegativeButton("查看", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleNotificationOpen(msg);
						}
					}).setPositiveButton("关闭", null);
			builder.show();
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI loads in this process. The URI
	 * list is static and synchronized, grows by one entry for each new URI, and is searched
	 * linearly.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Hook: when true, the rating check is skipped only while the user is logged out.
	 */
	public boolean shouldIgnoreCheckRateState() {
		return false;
	}
	
	/**
	 * Hook: when true, the rating check is always skipped for that screen.
	 */
	public boolean shouldIgnoreCheckRateStateEveyTime() {
		return false;
	}

	/**
	 * Skips the check when rating was already handled in this process or a hook applies. Otherwise
	 * the dialog shows once the global counter reaches 8: a count of 7 shows nothing, and 8 or
	 * more shows it.
	 */
	private void checkRateState() {
		if (App.gRateChecked || this.shouldIgnoreCheckRateStateEveyTime()
				|| (this.shouldIgnoreCheckRateState() && !this.isLogin()))
			return;

		if (App.gRateCheckTimeFlag >= 8) {
			showRateDialog();
		}
	}

	private DialogRate rateDialog;

	/**
	 * The dialog is created once per activity with this as its listener, so its buttons call
	 * onRate, onFeedBack and onCancel.
	 */
	private void showRateDialog() {
		if (rateDialog == null) {
			rateDialog = new DialogRate(INSTANCE, this);
		}
		rateDialog.show();
	}

	@Override
	public void onRate() {
		App.gRateChecked = true;
		setSp(Constants.SP_3_RATED, true);
		App.gRateCheckTimeFlag = 0;
		setSp(Constants.SP_3_RATED_TIME_FLAG, 0L);
		rateDialog.dismiss();
		AndroidUtil.brower(this, "http://a.app.qq.com/o/simple.jsp?pkgname=com.syrovel.chevy");
	}

	@Override
	public void onFeedBack() {
		App.gRateChecked = true;
		setSp(Constants.SP_3_RATED, true);
		App.gRateCheckTimeFlag = 0;
		setSp(Constants.SP_3_RATED_TIME_FLAG, 0L);
		rateDialog.dismiss();
		this.open(FeedBackT.class);
	}

	@Override
	public void onCancel() {
		// Sets the in-memory flag and resets the counter, but persists only the counter, not
		// SP_3_RATED.
		App.gRateChecked = true;
		App.gRateCheckTimeFlag = 0;
		setSp(Constants.SP_3_RATED_TIME_FLAG, 0L);
		rateDialog.dismiss();
	}

	/**
	 * Set by adTapHandle when a login-gated ad is tapped while logged out; onResume replays it
	 * after login and then clears it.
	 */
	public JSONObject delayNeedLoginTask;

}
