/*
 * Checks push handling in three ways. A push received while IndexT runs shows a dialog whose title
 * and buttons depend on the push type. Opening a push routes by type through
 * handleNotificationOpen. Opening a push with no screen running starts SplashT, which then opens
 * the target. push() broadcasts what the push client would send and idles. waitStarted polls for
 * the next started screen. Types that open the user's own screens need a logged-in user.
 */
package com.syrovel.chevy.home;

import static com.syrovel.chevy.home.HomeTest.classOf;
import static com.syrovel.chevy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.SplashT;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.car.BreakRuleLT;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.car.MyYuyueRateLT;
import com.syrovel.chevy.t.car.YuyueLT;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.t.zixun.ZixunDT;

import stubs.server.BackendStub;
import stubs.server.Host;

/** Push: received while running (dialog), opened (routing), and opened from a cold start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	/** What the push client broadcasts for a push. */
	private static void push(String action, JSONObject extras, String alert) {
		// The category and package limit the broadcast to the app's receivers; the extras go as a
		// JSON string under EXTRA_EXTRA and the text under EXTRA_ALERT.
		Intent intent = new Intent(action).addCategory("com.syrovel.chevy")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString()).putExtra(JPushInterface.EXTRA_ALERT, alert);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		Host.idle(100);
	}

	private static Class<?> waitStarted(Activity a) {
		Class<?> opened = null;
		// Polls up to 300 times at 50 ms, about 15 s, and returns null if nothing starts.
		for (int t = 0; t < 300 && opened == null; t++) {
			Host.idle(50);
			opened = started(a);
		}
		return opened;
	}

	@Test
	public void pushWhileRunningShowsItsDialogThenItsScreen() throws Exception {
		IndexT home = Robolectric.buildActivity(IndexT.class, new Intent()).setup().get();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new JSONObject().put("type", 5).put("activityid", "101").put("id", 3),
				"车主聚乐会夏日自驾报名中");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("最新活动", shadowOf(dialog).getTitle().toString());
		assertEquals("车主聚乐会夏日自驾报名中", shadowOf(dialog).getMessage().toString());
		// For this type-5 push the negative button is the one that opens the item; the title comes
		// from the type and the message from the alert.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		Intent detail = null;
		for (int t = 0; t < 300 && detail == null; t++) {
			Host.idle(50);
			detail = shadowOf(home).getNextStartedActivity();
		}
		assertEquals(HuodongDT.class, classOf(detail));
		assertEquals("101", new JSONObject(detail.getStringExtra("data")).getString("activityid"));
	}

	@Test
	public void pushOpenedWithNoScreenStartsTheSplashWhichOpensIt() throws Exception {
		// The intro flag is set so that the splash goes straight on instead of showing the intro.
		App.setSp("SP_INTRO_SHOWED_V3", true);
		String link = BackendStub.start().replace("api/v30/", "page/summer");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, new JSONObject().put("type", 1).put("link", link).put("id", 1),
				"夏季保养季开始了");
		// peek leaves the intent queued so that Host can run the splash from it.
		Intent splash = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(SplashT.class, classOf(splash));
		Host host = new Host();
		Activity web = host.run(4000);
		// The first screen the host ran, the splash, has finished by the time the web page is up.
		assertTrue(host.screens.get(0).isFinishing());
		assertTrue(web instanceof WebViewT);
		assertEquals(link, web.getIntent().getStringExtra("link"));
		// opened from the splash, back leads home
		((WebViewT) web).goBack();
		// A page opened from the splash has no home below it, so goBack starts IndexT.
		assertEquals(IndexT.class, started(web));
	}

	@Test
	public void pushOpenRoutesByType() throws Exception {
		IndexT home = Robolectric.buildActivity(IndexT.class, new Intent()).setup().get();
		// logged out: the user's own screens are not opened
		for (int type : new int[] { 2, 3, 6, 7, 10 }) {
			home.handleNotificationOpen(new JSONObject().put("type", type));
			assertNull(String.valueOf(type), waitStarted(home));
		}
		App.setUserInfo(HttpService.login("13800138000", "123456").payload);
		// Each row is the push type, the extra key, its value and the screen expected to open.
		Object[][] routes = { { 1, "link", "http://127.0.0.1:9/x", WebViewT.class }, { 2, "", "", YuyueLT.class },
				{ 3, "", "", BreakRuleLT.class }, { 4, "newsid", "1", ZixunDT.class }, { 5, "activityid", "101", HuodongDT.class },
				{ 6, "", "", MyCarInfoT.class }, { 7, "", "", MyYuyueRateLT.class }, { 8, "newsid", "4", ZixunDT.class },
				{ 9, "newsid", "2", ZixunDT.class } };
		for (Object[] r : routes) {
			home.handleNotificationOpen(new JSONObject().put("type", r[0]).put((String) r[1], r[2]));
			assertEquals(String.valueOf(r[0]), r[3], waitStarted(home));
		}
		// a news push without its newsid, a link push without its link: nothing
		home.handleNotificationOpen(new JSONObject().put("type", 4));
		home.handleNotificationOpen(new JSONObject().put("type", 1));
		assertNull(waitStarted(home));
	}

	@Test
	public void pushDialogOffersWhatItsTypeCanOpen() throws Exception {
		IndexT home = Robolectric.buildActivity(IndexT.class, new Intent()).setup().get();
		// Each row is the push type, the positive button's text, and the negative button's text,
		// or null when that button is hidden.
		String[][] buttons = { { "1", "关闭", null }, { "7", "我知道了", "立即评价" }, { "8", "我知道了", "相关资讯" },
				{ "3", "关闭", "查看" } };
		for (String[] b : buttons) {
			push(JPushInterface.ACTION_MESSAGE_RECEIVED, new JSONObject().put("type", Integer.parseInt(b[0])), "text");
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// The title is compared with MsgService's own title for the type, so the test does not
			// repeat the titles.
			assertEquals(MsgService.getMsgTitleForPush(Integer.parseInt(b[0])), shadowOf(dialog).getTitle().toString());
			assertEquals(b[1], dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			if (b[2] == null)
				assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
			else
				assertEquals(b[2], dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			dialog.dismiss();
		}
		// Showing and dismissing the dialogs leaves the home screen running.
		assertFalse(home.isFinishing());
	}
}
