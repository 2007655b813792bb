/*
 * Robolectric tests that drive the dealer screens against a backend stub started once per class,
 * with an AppProcess rule around each test. A @Before step asks for the dealer data and polls
 * until dealer HZ005 is known, so every test starts with the dealer list loaded. The tests are
 * built from small helpers that work together: fix sets a location and city, show builds a screen
 * and lets async work settle, next pops the next started Intent and checks its target, and names
 * reads the list rows below the headers. Favourites, user info and the saved dealer list go
 * through AppService and App, which the tests use both to set up state and to check it.
 */
package com.syrovel.chevy.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.site.SiteDT;
import com.syrovel.chevy.t.site.SiteLT;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.sub.CityLT;

import stubs.server.BackendStub;
import stubs.server.Host;

/** Dealers of a city, on a list and a map, and a dealer's page. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {

	/**
	 * JUnit builds a new test object for every method, so each test gets its own rule instance.
	 */
	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		// Runs once, before any @Before step, so the dealer fetch below has a backend to answer
		// it.
		BackendStub.start();
	}

	/** The home screen fetches the dealers when it shows (IndexT.onResume). */
	@Before
	public void dealersFetched() {
		// Polls up to 50 times at 100 ms, about 5 s; if HZ005 never appears the loop just ends and
		// later assertions fail instead.
		App.tryFetchDatas(102);
		for (int i = 0; i < 50 && AppService.getDealerById("HZ005").length() == 0; i++) {
			Host.idle(100);
		}
	}

	@Test
	public void dealerListLeadsToDetailWithCallFavouriteAdsAndActivities() throws Exception {
		// A Shanghai fix, so the list that opens shows that city's dealers.
		fix(31.2304, 121.4737, "上海");
		ActivityController<NaviIndexT> navi = Robolectric.buildActivity(NaviIndexT.class).setup();
		navi.get().findViewById(R.id.tab_1_img).performClick();
		// next checks that the tab started SiteLT and hands its Intent to show, which builds the
		// screen from it.
		SiteLT site = show(SiteLT.class, next(navi.get(), SiteLT.class));
		assertEquals(Arrays.asList("上海浦东经销商", "上海徐汇经销商"), names(site));
		// The count label must agree with the two rows above.
		assertEquals("2", text(site, R.id.site_count_txt));

		// the title picks the city
		site.findViewById(R.id.navi_title_layout).performClick();
		// The city picker is started with the city that is shown now.
		Intent pick = next(site, CityLT.class);
		assertEquals("上海", pick.getStringExtra("city"));
		// Result code 200 with a city extra is what CityLT returns on a pick (see SettingsTest);
		// the 300 ms idle lets the list reload.
		shadowOf(site).receiveResult(pick, 200, new Intent().putExtra("city", "北京"));
		Host.idle(300);
		assertEquals("北京", text(site, R.id.navi_title_txt));
		assertEquals(Arrays.asList("北京朝阳经销商"), names(site));
		// the map button shows them on the map
		site.findViewById(R.id.navi_right_layout).performClick();
		Intent map = next(site, NaviStartT.class);
		// The list's map is opened with feature 3 and one dealer per row; the detail page's map
		// uses 4 (see the end of this test).
		assertEquals(3, map.getIntExtra("feature", 0));
		assertEquals(1, ((List<?>) map.getSerializableExtra("datas")).size());
		// Goes back to Shanghai so that the first row, and so the detail page, is dealer SH001.
		site.findViewById(R.id.navi_title_layout).performClick();
		shadowOf(site).receiveResult(next(site, CityLT.class), 200, new Intent().putExtra("city", "上海"));
		Host.idle(300);

		ListView list = (ListView) site.findViewById(R.id.listview);
		// Headers take the first positions, so position getHeaderViewsCount() is the first dealer
		// row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		SiteDT detail = show(SiteDT.class, next(site, SiteDT.class));
		// Activities on the detail page load after it shows; this polls for up to about 5 s until
		// the last one appears.
		for (int i = 0; i < 50 && !Host.texts(detail.getWindow().getDecorView()).contains("浦东店开放日"); i++) {
			Host.idle(100);
		}
		List<String> shown = Host.texts(detail.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("上海浦东经销商", "12评价", "李经理", "本店夏季保养八折",
				"车主聚乐会夏日自驾", "浦东店开放日", "收藏")));

		detail.findViewById(R.id.site_user_call_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On this confirm dialog it is the negative button that goes on to dial.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02150000002", call.getDataString());

		// The right title button toggles the favourite: the first tap adds SH001 to the navi list
		// of type 0 and the second tap removes it again.
		detail.findViewById(R.id.navi_right_layout).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("取消收藏", text(detail, R.id.navi_right_txt));
		assertTrue(AppService.isFavDealer(AppService.getNaviByType(0), "SH001"));
		detail.findViewById(R.id.navi_right_layout).performClick();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AppService.isFavDealer(AppService.getNaviByType(0), "SH001"));

		// the dealer's own text ad, not an app-wide one
		detail.findViewById(R.id.site_ad_layout).performClick();
		Intent ad = next(detail, WebViewT.class);
		assertEquals("本店夏季保养八折", new JSONObject(ad.getStringExtra("data")).getString("title"));
		((ListView) detail.findViewById(R.id.huodong_listview)).performItemClick(null, 0, 0);
		assertEquals(101, new JSONObject(next(detail, HuodongDT.class).getStringExtra("data")).getInt("activityid"));
		detail.findViewById(R.id.mapview).performClick();
		assertEquals(4, next(detail, NaviStartT.class).getIntExtra("feature", 0));
	}

	@Test
	public void dealersOrderMaintenanceFavouritePurchaseThenNearest() throws Exception {
		// User 7001 has purchase dealer HZ001 and maintenance dealer HZ003, and HZ004 is added as
		// a favourite, so all three tags appear in one list.
		App.setUserInfo(new JSONObject().put("userid", 7001).put("dealerid", "HZ001").put("maintaindealerid", "HZ003"));
		// poiFavOrCancel toggles, so the same call at the end of the test removes this favourite
		// again.
		AppService.poiFavOrCancel(new PoiMode("HZ004", "杭州滨江经销商", "杭州市滨江区江南大道4号", 30.208, 120.21, 4));
		fix(30.2741, 120.1551, "杭州");
		// as RescueT opens the list for the city it is in
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SiteLT.class).putExtra("city", "杭州");
		SiteLT site = show(SiteLT.class, open);
		// Tagged rows come first, in the order maintenance, favourite, purchase, and the untagged
		// dealers follow.
		assertEquals(Arrays.asList("[保养]杭州拱墅经销商", "[收藏]杭州滨江经销商", "[购车]杭州西湖经销商", "杭州上城经销商", "杭州萧山经销商"),
				names(site));
		AppService.poiFavOrCancel(new PoiMode("HZ004", "杭州滨江经销商", "杭州市滨江区江南大道4号", 30.208, 120.21, 4));
	}

	@Test
	public void dealersAreFetchedAgainAfterALowMemoryClear() throws Exception {
		// the list a fetch before left has no Hangzhou dealers yet; the server has them now
		AppService.saveDealer2SDCard(AppService.readRawDatas(R.raw.dealers).toString());
		App.INSTANCE.onLowMemory();
		App.tryFetchDatas(102);
		// Idle with 0 runs only what is already due, enough for the fetch started just above.
		Host.idle(0);
		fix(30.2741, 120.1551, "杭州");
		SiteLT site = show(SiteLT.class, new Intent(RuntimeEnvironment.getApplication(), SiteLT.class).putExtra("city", "杭州"));
		assertTrue(names(site).toString(), names(site).contains("杭州西湖经销商"));
	}

	@Test
	public void placeFavouriteBelongsToTheUserWhoSavedIt() throws Exception {
		// Favourites are kept per user id: 8001 saves SH008, 8002 sees nothing and saves its own,
		// 8001 cancels only its own, and 8002 still has exactly one.
		App.setUserInfo(new JSONObject().put("userid", 8001));
		AppService.poiFavOrCancel(bund());
		assertTrue(AppService.poiIsFav("SH008"));
		App.setUserInfo(new JSONObject().put("userid", 8002));
		assertFalse(AppService.poiIsFav("SH008"));
		assertTrue(AppService.getNaviByType(0).isEmpty());
		AppService.poiFavOrCancel(bund());
		assertTrue(AppService.poiIsFav("SH008"));
		App.setUserInfo(new JSONObject().put("userid", 8001));
		AppService.poiFavOrCancel(bund());
		assertFalse(AppService.poiIsFav("SH008"));
		App.setUserInfo(new JSONObject().put("userid", 8002));
		assertTrue(AppService.poiIsFav("SH008"));
		assertEquals(1, AppService.getNaviByType(0).size());
	}

	/** The place as a route card saves it, a new record each tap. */
	private static PoiMode bund() {
		return new PoiMode("SH008", "外滩", "黄浦区中山东一路", 31.24018, 121.49032, 0);
	}

	/**
	 * Sets the stub location fix, idles 200 ms so it gets delivered, then picks the city directly,
	 * so the city shown does not depend on how the fix is handled.
	 */
	static void fix(double lat, double lng, String city) {
		LocationManagerProxy.setFix(new AMapLocation(lat, lng, city + "市", city, "", city + "市中心"));
		Host.idle(200);
		App.pickCity(city);
	}

	static <T extends Activity> T show(Class<T> type, Intent intent) {
		// setup takes the screen through create, start, resume and visible; the 300 ms idle lets
		// its first loads finish.
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Host.idle(300);
		return screen;
	}

	static Intent next(Activity from, Class<? extends Activity> expected) {
		// Each call takes one Intent off the queue, so the calls must follow the order of the
		// clicks; with nothing started it is null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The dealer names of the list rows, tag first, in order. */
	private static List<String> names(SiteLT site) {
		ListView list = (ListView) site.findViewById(R.id.listview);
		List<String> names = new ArrayList<String>();
		// With headers the adapter count includes them, so counting from the header count to the
		// adapter count covers only dealer rows; getView with a null convertView builds a fresh
		// row each time.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.site_name_txt)).getText().toString());
		}
		return names;
	}
}
