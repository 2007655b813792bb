/*
 * Checks the home-screen banner ads: where a tap leads, the login-first ad that replays after
 * login, that rotation threads end with the screen, and when App fetches ads again. Banners are
 * found by the redirecturl in each image's tag. Routing is driven straight through
 * IndexT.adTapHandle. Started screens are read with HomeTest.started and classOf, which take the
 * next started intent off the queue. Refetching depends on two stored times, SP_AD_TRY_FETCH_DATE
 * and SP_AD_DATE, which the last test sets by hand to fall inside or outside their waits.
 */
package com.syrovel.chevy.home;

import static com.syrovel.chevy.home.HomeTest.classOf;
import static com.syrovel.chevy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.car.MyCarT;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.t.huodong.HuodongLT;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.t.zixun.ZixunDT;
import com.syrovel.chevy.t.zixun.ZixunLT;

import stubs.server.BackendStub;
import stubs.server.Host;

/** Ads: banners on the home screen, a tap routed by its redirecturl, login first. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	/** The banner page of the given ad in the slot, once shown. */
	private static View page(IndexT home, int slot, String redirecturl) {
		// Polls up to 100 times, idling 100 between passes, because banner pages appear only after
		// the ads arrive; the idle sits in the loop's update part, so it runs only after a full
		// pass finds nothing.
		ViewPager pager = (ViewPager) home.findViewById(slot).findViewById(R.id.ad_viewpager);
		for (int t = 0; t < 100; t++, Host.idle(100))
			for (int i = 0; i < pager.getChildCount(); i++) {
				View img = pager.getChildAt(i).findViewById(R.id.ad_img);
				// Each banner image's tag is taken to be its ad's JSONObject; optString gives ""
				// for a missing key, which matches no non-empty suffix.
				if (((JSONObject) img.getTag()).optString("redirecturl").endsWith(redirecturl))
					return img;
			}
		return null;
	}

	@Test
	public void bannerTapOpensItsPageAndALoginAdReplaysAfterLogin() throws Exception {
		ActivityController<IndexT> controller = Robolectric.buildActivity(IndexT.class, new Intent()).setup();
		IndexT home = controller.get();
		Host.idle(500);
		page(home, R.id.index_ad_top_layout, "zxindex").performClick();
		assertEquals(ZixunLT.class, started(home));

		// 夏季保养季 needs a login: LoginT first, then the page once logged in
		page(home, R.id.index_ad_top_layout, "/page/summer").performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginT.class, classOf(login));
		// Logs in directly through HttpService and App instead of LoginT; the pause and resume
		// that follow are what make IndexT replay the waiting ad.
		App.setUserInfo(HttpService.login("13800138000", "123456").payload);
		controller.pause().resume();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewT.class, classOf(page));
		WebViewT web = Robolectric.buildActivity(WebViewT.class, page).setup().get();
		// The expected address is the backend base with its api path swapped for the page path,
		// followed by both user ids as query parameters.
		assertEquals(BackendStub.start().replace("api/v30/", "page/summer?userid=") + App.getUserId() + "&idpuserid="
				+ App.getIdpUserId(), shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// the replay runs once
		controller.pause().resume();
		assertNull(started(home));
	}

	@Test
	public void bannerRotationEndsWithItsScreen() throws Exception {
		// The threads present before the screen is built are noted, so that only new Timer-
		// threads, the default names of java.util.Timer threads, count as its rotations.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<IndexT> controller = Robolectric.buildActivity(IndexT.class, new Intent()).setup();
		List<Thread> rotations = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-") && !before.contains(t))
				rotations.add(t);
		assertFalse(rotations.isEmpty());
		// Destroying the screen must end every rotation thread; each one gets up to 2 s to finish.
		controller.pause().stop().destroy();
		for (Thread t : rotations) {
			t.join(2000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void adTapRoutesByRedirecturl() throws Exception {
		App.setUserInfo(HttpService.login("13800138000", "123456").payload);
		IndexT home = Robolectric.buildActivity(IndexT.class, new Intent()).setup().get();
		String[][] routes = { { "zxindex", "ZixunLT" }, { "wdacindex", "MyCarT" }, { "bdindex", "NaviIndexT" },
				{ "hdindex", "HuodongLT" }, { "zx/detail/1", "ZixunDT" }, { "hd/detail/101", "HuodongDT" },
				{ "http://127.0.0.1:9/page/x", "WebViewT" } };
		Class<?>[] screens = { ZixunLT.class, MyCarT.class, NaviIndexT.class, HuodongLT.class, ZixunDT.class,
				HuodongDT.class, WebViewT.class };
		for (int i = 0; i < routes.length; i++) {
			// A logged-in user with needlogin 1 opens each route directly, with no login detour.
			home.adTapHandle(new JSONObject().put("redirecturl", routes[i][0]).put("needlogin", 1), false);
			Class<?> opened = null;
			// Polls up to 300 times at 50 ms, because detail routes fetch their item before
			// starting a screen.
			for (int t = 0; t < 300 && opened == null; t++) {
				Host.idle(50);
				opened = started(home);
			}
			// The expected screen's short name is the failure message, so a miss names the route.
			assertEquals(routes[i][1], screens[i], opened);
		}
		// the detail pages get the server's item
		home.adTapHandle(new JSONObject().put("redirecturl", "hd/detail/101"), false);
		Intent detail = null;
		for (int t = 0; t < 300 && detail == null; t++) {
			Host.idle(50);
			detail = shadowOf(home).getNextStartedActivity();
		}
		// The data extra holds the server's item as JSON, whose activityid matches the url's last
		// segment.
		assertEquals("101", new JSONObject(detail.getStringExtra("data")).getString("activityid"));

		// logged out, a login ad waits for the login, except the login screen's own ads (adtype 3)
		App.setUserInfo("");
		home.adTapHandle(new JSONObject().put("redirecturl", "bdindex").put("needlogin", 1), false);
		assertEquals(LoginT.class, started(home));
		home.adTapHandle(new JSONObject().put("redirecturl", "bdindex").put("needlogin", 1).put("adtype", 3), false);
		assertEquals(NaviIndexT.class, started(home));
	}

	@Test
	public void adsAreFetchedAgainOnlyAfterTheirWaits() {
		// Waits up to 50 s for the fetch made at startup to record its success time.
		for (int i = 0; i < 500 && App.getSp("SP_AD_DATE", 0) == 0; i++)
			Host.idle(100);
		JSONArray fetched = App.gAds;
		assertTrue(fetched.length() > 0);
		// within 30 s of the last try: no new fetch
		App.gAds = null;
		App.tryFetchAds();
		Host.idle(1500);
		assertNull(App.gAds);
		// 30 s after the last try and 1 s after the last success: fetched again
		App.setSp("SP_AD_TRY_FETCH_DATE", System.currentTimeMillis() - 31000);
		App.setSp("SP_AD_DATE", System.currentTimeMillis() - 1500);
		App.tryFetchAds();
		for (int i = 0; i < 300 && App.gAds == null; i++)
			Host.idle(100);
		assertEquals(fetched.toString(), App.gAds.toString());
		// 30 s after the last try but within 1 s of the last success: none
		App.gAds = null;
		App.setSp("SP_AD_TRY_FETCH_DATE", System.currentTimeMillis() - 31000);
		App.setSp("SP_AD_DATE", System.currentTimeMillis() - 500);
		App.tryFetchAds();
		Host.idle(1500);
		assertNull(App.gAds);
	}
}
