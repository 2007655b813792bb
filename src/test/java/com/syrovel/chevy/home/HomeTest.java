/*
 * Tests the home screen IndexT in two flows. Picking a city refreshes its weather and banners, and
 * the side menu's settings entry goes through LoginT before SetT. A first visit shows the
 * side-menu hint, then the popup ad, then a due reminder for the stored car. The class also holds
 * helpers that the other home tests import. home() builds IndexT and waits for its weather.
 * started gives the class of the next started activity and takes that intent off the queue, so a
 * second call for the same start returns null.
 */
package com.syrovel.chevy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.dialog.DialogAlert;
import com.syrovel.chevy.t.dialog.DialogIndexGifAd;
import com.syrovel.chevy.t.huodong.HuodongLT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.sub.MsgLT;
import com.syrovel.chevy.t.sub.SetT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.t.zixun.ZixunDT;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The home screen: city and weather, side menu with its login round trip, popups. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	/** IndexT as the splash opens it, once its weather has come. */
	static IndexT home() {
		IndexT home = Robolectric.buildActivity(IndexT.class, new Intent()).setup().get();
		// Polls up to 300 times at 100 ms until the weather line contains "/", which appears once
		// the temperatures are filled in (e.g. 20/32).
		for (int i = 0; i < 300 && !Host.texts(home.weatherLayout).toString().contains("/"); i++)
			Host.idle(100);
		return home;
	}

	/** The started screen's class, or null. */
	static Class<?> started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// An intent with no component, an implicit action, maps to Object.class so callers can
		// tell that something started apart from nothing (null).
		return next == null ? null : next.getComponent() == null ? Object.class : classOf(next);
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// The checked exception is wrapped so that callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void pickedCityGetsItsWeatherAndMenuLoginLeadsToSettings() throws Exception {
		IndexT home = home();
		ShadowActivity shadow = shadowOf(home);
		home.findViewById(R.id.weather_city_date_txt).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(CityLT.class, classOf(pick.intent));
		ViewPager top = (ViewPager) home.findViewById(R.id.index_ad_top_layout).findViewById(R.id.ad_viewpager);
		// Before the city change, the top banner has two pages.
		assertEquals(2, top.getAdapter().getCount());
		// CityLT answers with the city picked, later than 30 s after the last ad fetch
		App.setSp("SP_AD_TRY_FETCH_DATE", System.currentTimeMillis() - 31000);
		App.setSp("SP_AD_DATE", System.currentTimeMillis() - 1500);
		// IndexT's result handler is called by hand with code 200 and the picked city in the city
		// extra, as CityLT would answer.
		shadow.receiveResult(pick.intent, 200, new Intent().putExtra("city", "北京"));
		for (int i = 0; i < 300 && !Host.texts(home.weatherLayout).toString().contains("20/32"); i++)
			Host.idle(100);
		// the banners take 北京's ads: 上海's summer page goes, one page has no indicator
		for (int i = 0; i < 300 && top.getAdapter().getCount() != 1; i++)
			Host.idle(100);
		assertEquals(1, top.getAdapter().getCount());
		// With a single page, the indicator is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.index_ad_top_layout).findViewById(R.id.ad_indicator).getVisibility());
		assertEquals("[晴天 20/32℃, 不适宜洗车]", Host.texts(home.weatherLayout).toString());
		assertTrue(((TextView) home.findViewById(R.id.weather_city_date_txt)).getText().toString().startsWith("北京 "));
		// The picked city is stored, so it outlasts the screen.
		assertEquals("北京", App.getSp("SP_LAST_SELECTED_CITY", ""));

		// menu → 设置 while logged out: login first (101), its result lands on IndexT, then SetT
		home.findViewById(R.id.index_menu_btn).performClick();
		home.getSlidingMenu().findViewById(R.id.set_txt).performClick();
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		assertEquals(LoginT.class, classOf(login.intent));
		// The request code is how IndexT knows that a login result should go on to SetT.
		assertEquals(Constants.LOGIN_REQUEST_CODE_SET, login.requestCode);
		LoginT loginT = Robolectric.buildActivity(LoginT.class, login.intent).setup().get();
		((EditText) loginT.findViewById(R.id.login_username_edit)).setText("13800138000");
		((EditText) loginT.findViewById(R.id.login_password_edit)).setText("123456");
		loginT.findViewById(R.id.btn_confrim_login).performClick();
		// LoginT finishes only after its asynchronous login answers, so the test polls
		// isFinishing.
		for (int i = 0; i < 300 && !loginT.isFinishing(); i++)
			Host.idle(100);
		assertEquals(200, shadowOf(loginT).getResultCode());
		// LoginT's result is handed to IndexT by hand, with the same intent and code 200 that
		// LoginT set.
		shadow.receiveResult(login.intent, 200, null);
		assertEquals(SetT.class, started(home));
		// message 11 from the login reached the menu header
		Host.idle(700);
		assertEquals("张三", ((TextView) home.getSlidingMenu().findViewById(R.id.user_name_txt)).getText().toString());
		// and the push client knows the user (App.setJpushAlias)
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		assertEquals(App.getIdpUserId(), alias.get(null));

		// the new user's coupons light the menu's dot (App 103)
		assertEquals(View.VISIBLE, home.findViewById(R.id.index_menu_unread_img).getVisibility());

		home.findViewById(R.id.index_msg_btn).performClick();
		assertEquals(MsgLT.class, started(home));
		home.findViewById(R.id.index_huodong_txt).performClick();
		assertEquals(HuodongLT.class, started(home));
	}

	@Test
	public void firstHomeShowsSideHintThenPopupAdThenDueHint() throws Exception {
		// The yearly check date is past and the insurance expiry far ahead, so only the yearly
		// check reminder is due.
		JSONObject car = new JSONObject().put("carseriescnname", "科鲁兹").put("yearlycheckdate", "2020-01-01")
				.put("insuranceExpireDate", "2099-01-01");
		App.setUserInfo(new JSONObject().put("userid", 1001).put("idpuserid", "idp1001").put("mycar", car.toString()));
		IndexT home = home();
		Host.idle(500);
		PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		hint.getContentView().findViewById(R.id.index_side_hint_zhidaole_btn).performClick();
		// Tapping the hint's button stores SP_SHOW_SIDEMNU as true, marking the hint as seen.
		assertTrue(App.getSp(Constants.SP_SHOW_SIDEMNU));

		// then the popup ad (type 14, fetched ahead); a tap routes it (zx/detail/2)
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad instanceof DialogIndexGifAd && ad.isShowing());
		ad.findViewById(R.id.index_gif_ad_img).performClick();
		// Tapping the image dismisses the ad first; its route's screen starts only later, after
		// the due dialog shows, hence the polling below.
		assertFalse(ad.isShowing());
		Host.idle(100);
		// then the due hint of the stored car (年检 past)
		Dialog due = ShadowDialog.getLatestDialog();
		assertTrue(due instanceof DialogAlert && due.isShowing());
		assertTrue(Host.texts(due.getWindow().getDecorView()).contains("您的年检完成了吗? 完成后请及时更新年检到期时间哦！"));
		Class<?> opened = null;
		for (int i = 0; i < 300 && opened == null; i++) {
			Host.idle(100);
			opened = started(home);
		}
		assertEquals(ZixunDT.class, opened);
		due.findViewById(R.id.confirm_txt).performClick();
		// Confirming the due dialog opens the car info screen, where the date can be updated.
		assertEquals(MyCarInfoT.class, started(home));
	}
}
