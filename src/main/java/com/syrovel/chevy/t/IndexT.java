/*
 * Builds the home screen on top of AdsT's ad slots and web tasks. onCreate creates the
 * sliding-menu helper before setContentView and setBehindContentView, adds the side menu fragment,
 * shows saved weather, sets up the ad slots and downloads, and posts the first popup; onPostCreate
 * then moves the content into the menu. Weather loads through executeWeb, doTask and taskDone, and
 * a picked city or a location fix rebuilds the pager and refreshes ads. indexHandler is set as the
 * ReceiverHandler target on each resume and cleared on destroy. Popups run in a chain: side hint
 * or gif ad, then the due hint.
 */
package com.syrovel.chevy.t;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.slidingmenu.SlidingMenu;
import com.syrovel.chevy.slidingmenu.app.SlidingActivityBase;
import com.syrovel.chevy.slidingmenu.app.SlidingActivityHelper;
import com.syrovel.chevy.t.adapter.AdAdapter;
import com.syrovel.chevy.t.adapter.IndexWeatherAdapter;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.car.MyCarT;
import com.syrovel.chevy.t.car.MyYuyueRateLT;
import com.syrovel.chevy.t.dialog.DialogAlert;
import com.syrovel.chevy.t.dialog.DialogIndexGifAd;
import com.syrovel.chevy.t.dialog.PopViewIndexSideHint;
import com.syrovel.chevy.t.huodong.HuodongLT;
import com.syrovel.chevy.t.huodong.MyHuodongLT;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.sub.MsgLT;
import com.syrovel.chevy.t.sub.SetT;
import com.syrovel.chevy.t.zixun.ZixunLT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.util.ImageUtil;
import com.syrovel.chevy.widgets.CirclePageIndicator;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页: weather of the current city, the index ads, the module entries and the side menu
 * (SideMenuFragment as the view behind). Every route of the app ends here.
 */
public class IndexT extends AdsT implements SlidingActivityBase, DialogIndexGifAd.GifAdListener,
		PopViewIndexSideHint.SideHintListener, DialogAlert.AlertListener {

	/**
	 * Task flag passed to executeWeb and matched in doTask and taskDone.
	 */
	private static final int FLAG_WEATHER = 1;
	/**
	 * Request code for CityLT; its result carries the picked name in the "city" extra.
	 */
	private static final int REQUEST_CODE_PICK_CITY = 300;

	/** The index ad slots: types 0, 8, 9, 10 and 2, each shown in the layout at the same position. */
	private final int[] adTypes = { Constants.AD_TYPE_INDEX_TOP5, Constants.AD_TYPE_INDEX_WEATHER,
			Constants.AD_TYPE_INDEX_CENTER1, Constants.AD_TYPE_INDEX_CENTER2, Constants.AD_TYPE_INDEX_BOTTOM5 };
	private final int[] adLayoutIds = { R.id.index_ad_top_layout, R.id.index_ad_weather_layout,
			R.id.index_ad_center1_layout, R.id.index_ad_center2_layout, R.id.index_ad_bottom_layout };

	/** Cities and dealers are refreshed from the server once per process. */
	private static boolean datasFetched;
	/** The popup ad shows once per process. */
	private static boolean gifAdShowed;

	/**
	 * Owns the SlidingMenu. It is created in onCreate before setContentView, which registers the
	 * content view with it.
	 */
	SlidingActivityHelper mHelper;
	private SideMenuFragment sideMenu;

	@ViewInject(R.id.index_root)
	private View rootView;
	@ViewInject(R.id.index_weather_layout)
	public View weatherLayout;
	@ViewInject(R.id.index_weather_viewpager)
	private ViewPager weatherPager;
	@ViewInject(R.id.index_menu_unread_img)
	private View menuUnreadImg;
	@ViewInject(R.id.index_msg_unread_img)
	private View msgUnreadImg;

	/**
	 * Replaced rather than updated on every weather change; cityChanged compares its city with
	 * App.getGCity().
	 */
	private IndexWeatherAdapter weatherAdapter;
	/** The city whose weather is being fetched. */
	private String weatherCity;
	/**
	 * Set as a side effect of gifAdUrl to the first popup ad, so onGifAdTap can pass it on.
	 */
	private JSONObject gifAd;
	private DialogIndexGifAd gifAdDialog;
	/** The ad slots whose rotation timer runs (AdsT starts one for two or more pages). */
	private final Set<Integer> adsRotating = new HashSet<Integer>();
	/** Which DialogAlert is showing, since onConfirm is shared: 11 or 12. */
	private int alertFlag;

	@Override
	public String getPageName() {
		return "首页";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist before setContentView and setBehindContentView, because both call
		// into it.
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		setBehindContentView(R.layout.side_menu);

		// One fifth of the screen width stays in view; for example, 1080 px leaves 216 px of
		// content.
		getSlidingMenu().setBehindOffset(DeviceInfo.getScreenWidth(INSTANCE) / 5);

		// The menu fragment takes its views from mHelper, so it is added after the behind view
		// and run at once.
		sideMenu = new SideMenuFragment(this);
		getFragmentManager().beginTransaction().add(sideMenu, "side_menu").commit();
		getFragmentManager().executePendingTransactions();

		// The last fetched weather shows until the new one arrives.
		String city = App.getGCity();
		// Only a city with no weather in memory is filled from the saved copy. That copy holds a
		// single city, because taskDone overwrites it.
		if (App.gDatas.get(city) == null) {
			JSONObject lastWeather = AppUtil.toJsonObject(getSp(Constants.LAST_WEATHER_DATAS, ""));
			if (lastWeather.optJSONArray(city) != null) {
				App.gDatas.put(city, lastWeather.optJSONArray(city));
			}
		}
		weatherSetup();
		fetchWeather();

		for (int i = 0; i < adTypes.length; i++) {
			indexAdSetup(adTypes[i], adLayoutIds[i]);
		}
		downloadLoadingAd();
		downloadGifAd();

		if (!datasFetched) {
			datasFetched = true;
			App.tryFetchDatas(101);
			App.tryFetchDatas(102);
		}

		// Popups need the window, so they are posted until the layout is attached.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				// Without the side-menu flag the hint shows first, and onDismiss below then calls
				// showGifAd, so both paths reach the due hint.
				if (!App.getSp(Constants.SP_SHOW_SIDEMNU)) {
					new PopViewIndexSideHint(IndexT.this, IndexT.this).showAtLocation(rootView,
							Gravity.NO_GRAVITY, 0, 0);
				} else {
					showGifAd();
				}
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Moves the content view into the sliding menu; setContentView has registered it by this
		// point.
		mHelper.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and kept while paused: logins and pickers on top of this
		// screen send their messages before it comes back.
		ReceiverHandler.handler = indexHandler;
		// Refreshed on every resume, because login state may have changed on another screen.
		sideMenu.userInfoSetup();
		updateUnreadViews();
		// Sent through the handler instead of calling tryFetchQuan directly, so the fetch runs
		// after this resume returns.
		indexHandler.sendEmptyMessage(Constants.RECEIVER_HANDLER_WHAT_QUAN_UNREAD_TASK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it is still ours, so a screen that registered later keeps its handler.
		if (ReceiverHandler.handler == indexHandler) {
			ReceiverHandler.handler = null;
		}
	}

	/**
	 * BaseT.setContentView(int) is not used: the content view must also be registered with the
	 * sliding menu helper, so the views are injected here.
	 */
	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
		// Injection runs after the view is set, so the @ViewInject fields are found in it.
		ViewUtils.inject(this);
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// Sets the view on the window and then registers it, so onPostCreate can move it into the
		// sliding menu.
		super.setContentView(v, params);
		mHelper.registerAboveContentView(v, params);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		// Only the helper keeps the behind view; nothing is added to the window here.
		mHelper.setBehindContentView(v, params);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	@Override
	public void toggle() {
		mHelper.toggle();
	}

	@Override
	public void showContent() {
		mHelper.showContent();
	}

	@Override
	public void showMenu() {
		mHelper.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mHelper.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	/**
	 * Back closes the menu first, then leaves the app.
	 */
	@Override
	public void goBack() {
		if (getSlidingMenu().isMenuShowing()) {
			showContent();
		} else {
			exit();
		}
	}

	@OnClick({ R.id.index_menu_btn, R.id.index_msg_btn, R.id.index_zixun_txt, R.id.index_car_txt,
			R.id.index_navi_txt, R.id.index_huodong_txt })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.index_menu_btn:
			toggle();
			break;
		case R.id.index_msg_btn:
			open(MsgLT.class);
			break;
		case R.id.index_zixun_txt:
			open(ZixunLT.class);
			break;
		case R.id.index_car_txt:
			open(MyCarT.class);
			break;
		case R.id.index_navi_txt:
			open(NaviIndexT.class);
			break;
		case R.id.index_huodong_txt:
			open(HuodongLT.class);
			break;
		}
	}

	/**
	 * Tap on the weather's city and date.
	 */
	public void pickCity() {
		// The current city goes in the "city" extra, and the pick returns in onActivityResult
		// under REQUEST_CODE_PICK_CITY.
		open(CityLT.class, REQUEST_CODE_PICK_CITY, "city", App.getGCity());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 counts; any other result, including a cancelled picker, is ignored.
		if (resultCode == 200) {
			// 101, 102 and 104 come back from the logins that the side menu starts.
			switch (requestCode) {
			case Constants.LOGIN_REQUEST_CODE_SET:
				open(SetT.class);
				break;
			case Constants.LOGIN_REQUEST_CODE_YUYUE_RATE:
				open(MyYuyueRateLT.class);
				break;
			case Constants.LOGIN_REQUEST_CODE_MY_HUODONG_LIST:
				open(MyHuodongLT.class);
				break;
			case REQUEST_CODE_PICK_CITY:
				// App.pickCity stores the choice before cityChanged compares it with the shown
				// weather.
				App.pickCity(data.getStringExtra("city"));
				cityChanged();
				break;
			}
		}
	}

	/**
	 * Weather and ads follow App.getGCity(); nothing is done while it is the city shown.
	 */
	private void cityChanged() {
		// Example: with city A shown, picking B rebuilds the pager, fetches weather and refreshes
		// ads, while picking A again does nothing.
		if (!StringUtils.equals(App.getGCity(), weatherAdapter.getWeatherCity())) {
			weatherSetup();
			fetchWeather();
			App.tryFetchAds();
		}
	}

	/**
	 * The adapter reads App.gDatas only when built, so a new one is set for each change.
	 */
	private void weatherSetup() {
		weatherAdapter = new IndexWeatherAdapter(this);
		weatherPager.setAdapter(weatherAdapter);
	}

	private void fetchWeather() {
		weatherCity = App.getGCity();
		// doTask reads the field instead of an argument, and taskDone uses the same field to file
		// the result under the right city.
		executeWeb(FLAG_WEATHER, null);
	}

	@Override
	public HttpResult doTask(int flag, Object... args) throws Exception {
		if (flag == FLAG_WEATHER) {
			return HttpService.getWeather(weatherCity);
		}
		return super.doTask(flag, args);
	}

	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (flag == FLAG_WEATHER && result != null && result.isSuccess()) {
			// The payload is treated as a JSON array string; an unparsable one is stored as an
			// empty array.
			App.gDatas.put(weatherCity, AppUtil.toJsonArray((String) result.payload));
			// Only the latest fetched city is saved, replacing any other city's saved weather.
			JSONObject lastWeather = new JSONObject();
			try {
				lastWeather.put(weatherCity, App.gDatas.get(weatherCity));
			} catch (Exception e) {
				ALog.e(e);
			}
			setSp(Constants.LAST_WEATHER_DATAS, lastWeather.toString());
			// The city may have changed while fetching; only the current one is shown.
			if (StringUtils.equals(weatherCity, App.getGCity())) {
				weatherSetup();
			}
		}
	}

	/**
	 * Shows an ad slot when ads of its type are cached; otherwise the slot is hidden. A slot that
	 * is already set up takes the new list (a new city's ads).
	 */
	private void indexAdSetup(int adType, int layoutId) {
		View adLayout = findViewById(layoutId);
		if (!AppService.haveAd4Type(adType)) {
			adLayout.setVisibility(View.GONE);
			return;
		}
		int width = DeviceInfo.getScreenWidth(INSTANCE);
		// Each slot is full width and 0.3125 of that high; for example, 1080 px gives 337 px.
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 0.3125f)));
		adLayout.setVisibility(View.VISIBLE);
		// A slot set up earlier with one page never joined adsRotating, so it takes the path below
		// and gets a new AdMode.
		if (adsRotating.contains(adType)) {
			AdMode ad = ads.get(adType);
			// Its rotation timer reads count and currentPage from this AdMode, so the new list
			// goes in here and no second timer starts.
			ad.adAdapter = new AdAdapter(this, AppService.getAd4Type(adType));
			ad.viewPager.setAdapter(ad.adAdapter);
			ad.count = ad.adAdapter.getCount();
			ad.currentPage = 0;
			ad.indicator.setViewPager(ad.viewPager);
			ad.indicator.setVisibility(ad.count > 1 ? View.VISIBLE : View.GONE);
			return;
		}
		ViewPager adPager = (ViewPager) adLayout.findViewById(R.id.ad_viewpager);
		CirclePageIndicator adIndicator = (CirclePageIndicator) adLayout.findViewById(R.id.ad_indicator);
		ads.put(adType, new AdMode(adPager, adIndicator));
		adsSetup(adType);
		if (ads.get(adType).count > 1) {
			adsRotating.add(adType);
		}
	}

	private String gifAdUrl() {
		if (!AppService.haveAd4Type(Constants.AD_TYPE_INDEX_GIF)) {
			return null;
		}
		List<JSONObject> gifAds = AppService.getAd4Type(Constants.AD_TYPE_INDEX_GIF);
		// Only the first cached popup ad is used, and reading it also sets gifAd for the tap
		// handler.
		gifAd = gifAds.get(0);
		String url = gifAd.optString("picurl");
		return StringUtils.isBlank(url) ? null : url;
	}

	private File gifAdFile(String url) {
		return ImageUtil.getFileInDir("cache", new Md5FileNameGenerator().generate(url));
	}

	/**
	 * The popup ad is shown from the local file only, so it is fetched ahead, as the loading ad is.
	 */
	private void downloadGifAd() {
		final String url = gifAdUrl();
		if (url == null) {
			return;
		}
		File file = gifAdFile(url);
		// Downloads only when no non-empty file is cached; the bytes go to the same md5 name that
		// gifAdFile computes.
		if (file == null || !file.exists() || file.length() <= 0) {
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			asyncHttp.setTimeout(30000);
			asyncHttp.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A failure writes nothing, so showGifAd skips the popup until a later check
					// finds the file.
					AppUtil.getFile4Byte(url, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
	}

	/**
	 * The popup ad, when its file is ready, then the due hint once it closes.
	 */
	private void showGifAd() {
		String url = gifAdUrl();
		// Shown only once per process, only with a url and a non-empty cached file; any other case
		// goes straight to the due hint.
		if (!gifAdShowed && url != null && gifAdFile(url).length() > 0) {
			gifAdShowed = true;
			gifAdDialog = new DialogIndexGifAd(this, this, url);
			// The due hint waits for this dialog to close, so the two popups never overlap.
			gifAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					showDueHint();
				}
			});
			gifAdDialog.show();
		} else {
			showDueHint();
		}
	}

	/**
	 * 年检, 保险 due hint for the stored car, once per process (App.baoxianDueAlerted, shared
	 * with MyCarT).
	 */
	private void showDueHint() {
		// Skipped when a hint has already been shown in this process, or while the activity is
		// finishing.
		if (App.baoxianDueAlerted || isFinishing()) {
			return;
		}
		// dueHintText returns either a String to show or Boolean.FALSE for the news-item case
		// below; any other value shows nothing.
		Object hint = AppService.dueHintText();
		if (hint instanceof String) {
			App.baoxianDueAlerted = true;
			alertFlag = Constants.ALERT_MY_CAR_HINT;
			new DialogAlert(INSTANCE, this, alertFlag, (String) hint).show();
		} else if (Boolean.FALSE.equals(hint)
				&& StringUtils.isNotBlank(getSp(Constants.SP_BAOXIAN_DUE_HINT_ZIXUNID, ""))) {
			// A car without its dates: the 保险车检 news item offered.
			App.baoxianDueAlerted = true;
			alertFlag = Constants.ALERT_MY_CAR_BAOXIAN_ZIXUN_HINT;
			new DialogAlert(INSTANCE, this, alertFlag).show();
		}
	}

	@Override
	public void onDismiss() {
		showGifAd();
	}

	@Override
	public void onGifAdTap() {
		// Dismissing also fires the dismiss listener set in showGifAd, so the due hint follows the
		// tap.
		gifAdDialog.dismiss();
		adTapHandle(gifAd, false);
	}

	@Override
	public void onConfirm() {
		if (alertFlag == Constants.ALERT_MY_CAR_HINT) {
			open(MyCarInfoT.class);
		} else {
			// BaseT.taskDone opens the news item.
			executeWeb(-101, DEFAULT_TASK_TEXT, getSp(Constants.SP_BAOXIAN_DUE_HINT_ZIXUNID, ""));
		}
	}

	// onCancel: BaseT's (the rate prompt's) serves; DialogAlert never calls it.

	@Override
	protected void msgChange() {
		updateUnreadViews();
	}

	private void updateUnreadViews() {
		// The circle unread mark needs a login. System messages mark unread for everyone, other
		// messages only when logged in.
		menuUnreadImg.setVisibility(isLogin() && App.gHaveUnreadQuan ? View.VISIBLE : View.GONE);
		msgUnreadImg.setVisibility(MsgService.haveSysUnread() || (isLogin() && MsgService.haveOtherUnread())
				? View.VISIBLE : View.GONE);
	}

	private Handler indexHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ALog.d("index handleMessage:" + msg.what);
			switch (msg.what) {
			case Constants.RECEIVER_HANDLER_WHAT_SIDEMUNE:
				// Login, logout or a profile edit.
				sideMenu.userInfoSetup();
				updateUnreadViews();
				// The unread fetch is queued so it runs after the views above are refreshed.
				sendEmptyMessage(Constants.RECEIVER_HANDLER_WHAT_QUAN_UNREAD_TASK);
				break;
			case Constants.RECEIVER_HANDLER_WHAT_FETCH_AD:
				// New ads have arrived: each slot is redone, rotating slots in place, and the
				// cached ad files are fetched again.
				for (int i = 0; i < adTypes.length; i++) {
					indexAdSetup(adTypes[i], adLayoutIds[i]);
				}
				downloadLoadingAd();
				downloadGifAd();
				break;
			case Constants.RECEIVER_HANDLER_WHAT_LOCATION_CHANGED:
				// The located city counts only while no city has been picked.
				if (StringUtils.isBlank(App.gCity)) {
					cityChanged();
				}
				break;
			case Constants.RECEIVER_HANDLER_WHAT_CITY_PICKED:
				cityChanged();
				break;
			case Constants.RECEIVER_HANDLER_WHAT_QUAN_UNREAD_CHANGE:
				sideMenu.updateQuanUnreadView();
				updateUnreadViews();
				break;
			case Constants.RECEIVER_HANDLER_WHAT_QUAN_UNREAD_TASK:
				App.INSTANCE.tryFetchQuan();
				break;
			case Constants.RECEIVER_HANDLER_WHAT_UNREADMSG_CHANGE:
				updateUnreadViews();
				break;
			}
		}
	};

}
