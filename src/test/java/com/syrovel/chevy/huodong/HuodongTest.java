/*
 * Exercises the activity screens against BackendStub: the city list and its cache, the type
 * filter, the detail with its map, dealers and share pop-up, the sign-up form and its checks,
 * pushes opened while different screens are in front, the two tabs of my activities, and the date
 * texts from AppService. Screens are built with Robolectric and driven by taps, and Host.idle
 * gives background calls time to finish. The helpers register fresh users, read sign-ups back
 * through HttpService, and find list rows by their text.
 */
package com.syrovel.chevy.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.JPushHandler;
import com.syrovel.chevy.t.huodong.HuodongBaomingT;
import com.syrovel.chevy.t.huodong.HuodongDT;
import com.syrovel.chevy.t.huodong.HuodongDealerT;
import com.syrovel.chevy.t.huodong.HuodongLT;
import com.syrovel.chevy.t.huodong.MyHuodongLT;
import com.syrovel.chevy.t.site.SiteDT;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.zixun.ZixunFavT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The activity list, an activity's detail with its dealers and sign-up, my activities. */
@RunWith(RobolectricTestRunner.class)
public class HuodongTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void listShowsTheCityActivitiesAndCachesThem() throws Exception {
		HuodongLT list = Robolectric.buildActivity(HuodongLT.class).setup().get();
		Host.idle(1500);
		List<String> shown = Host.texts(list.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("上海") && shown.contains("车主聚乐会夏日自驾") && shown.contains("浦东店开放日"));
		assertTrue(shown.contains("聚乐会活动") && shown.contains("经销商活动") && shown.contains("已结束"));
		// The fetched list is written to SP_HUODONG_CACHE.
		assertTrue(App.getSp().getString("SP_HUODONG_CACHE", "").contains("浦东店开放日"));

		list.findViewById(R.id.huodong_city_layout).performClick();
		// The city tap starts CityLT for a result; a pick comes back as result code 200 with a
		// city extra.
		ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CityLT.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(list).receiveResult(pick.intent, 200, new Intent().putExtra("city", "北京"));
		Host.idle(1500);
		shown = Host.texts(list.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("北京城市试驾日"));
		assertFalse(shown.contains("浦东店开放日"));
		// Picking a city also changes the app-wide city, not just this list.
		assertEquals("北京", App.getGCity());
		assertTrue(App.getSp().getString("SP_HUODONG_CACHE", "").contains("北京城市试驾日"));

		// a list from the cache is shown with no call
		HuodongLT again = Robolectric.buildActivity(HuodongLT.class).setup().get();
		assertTrue(Host.texts(again.getWindow().getDecorView()).contains("北京城市试驾日"));
	}

	@Test
	public void typeFilterKeepsTheRowsOfThePickedType() {
		HuodongLT list = Robolectric.buildActivity(HuodongLT.class).setup().get();
		Host.idle(1500);
		ListView filter = (ListView) list.findViewById(R.id.huodong_filter_listview);
		// Expected titles for each filter position, joined with |: 0 keeps both, 1 only the club
		// activity, 2 none, 3 only the dealer one.
		String[] kept = { "车主聚乐会夏日自驾|浦东店开放日", "车主聚乐会夏日自驾", "", "浦东店开放日" };
		// Positions run 1, 2, 3 and then 0, so the last pass checks that 0 brings every row back
		// after filtering.
		for (int position : new int[] { 1, 2, 3, 0 }) {
			list.findViewById(R.id.filter_layout).performClick();
			Host.idle(500);
			// Each pass reopens the filter before the row at that position is clicked.
			filter.performItemClick(filter.getChildAt(position), position, 0);
			Host.idle(500);
			List<String> rows = titles(rows(list));
			assertEquals("filter " + position, kept[position], join(rows));
		}
	}

	@Test
	public void detailShowsMapDealersLinkedPhoneAndShares() throws Exception {
		App.tryFetchDatas(102); // the dealers, as the home screen fetches them
		HuodongDT detail = detail("浦东店开放日");
		TextView info = (TextView) detail.findViewById(R.id.huodong_info_txt);
		URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.getText().length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("tel://02150000002", links[0].getURL());
		assertTrue(((TextView) detail.findViewById(R.id.huodong_distance_txt)).getText().length() > 0);

		detail.findViewById(R.id.mapview).performClick();
		Intent navi = shadowOf(detail).getNextStartedActivity();
		assertEquals(NaviStartT.class.getName(), navi.getComponent().getClassName());
		// The map tap hands NaviStartT a list of one place in datas.
		assertEquals(1, ((List<?>) navi.getSerializableExtra("datas")).size());

		detail.findViewById(R.id.dealer_0_btn).performClick();
		// The intent the dealer button started is built into a real HuodongDealerT so its rows can
		// be tapped.
		HuodongDealerT dealers = Robolectric.buildActivity(HuodongDealerT.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		List<String> shown = Host.texts(dealers.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("活动经销商") && shown.contains("主办经销商") && shown.contains("上海浦东经销商"));
		row(dealers, "上海浦东经销商").performClick();
		Intent site = shadowOf(dealers).getNextStartedActivity();
		assertEquals(SiteDT.class.getName(), site.getComponent().getClassName());
		// The dealer row opens SiteDT with that dealer's JSON in data.
		assertEquals("SH001", new JSONObject(site.getStringExtra("data")).getString("dealerid"));

		share(detail, detail.findViewById(R.id.navi_right_layout));
	}

	@Test
	public void coOrganiserWithAnEmptyAddressKeepsTheRowsInStep() throws Exception {
		// The address list starts with a comma, so the first co-organiser has an empty address;
		// ids, names and addresses are split in parallel and must stay paired.
		JSONObject a = activity("车主聚乐会夏日自驾").put("supportdealerid", "SH002,GZ001")
				.put("supportdealername", "上海徐汇经销商,广州天河经销商").put("supportdealeraddress", ",广州市天河区天河路4号");
		HuodongDealerT dealers = Robolectric.buildActivity(HuodongDealerT.class,
				new Intent().putExtra("pickMode", false).putExtra("data", a.toString())).setup().get();
		// The row with the empty address shows the name only, and the second row still gets its
		// own address.
		assertEquals("[上海徐汇经销商]", Host.texts(row(dealers, "上海徐汇经销商")).toString());
		assertEquals("[广州天河经销商, 广州市天河区天河路4号]", Host.texts(row(dealers, "广州天河经销商")).toString());
	}

	@Test
	public void signUpFromTheDetailWithAPickedDealer() throws Exception {
		// A fresh user, so no earlier sign-up for the same activity changes the outcome.
		newUser("报名人");
		HuodongDT detail = detail("车主聚乐会夏日自驾");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.huodong_baoming_btn).getVisibility());
		detail.findViewById(R.id.huodong_baoming_btn).performClick();
		ShadowActivity.IntentForResult open = shadowOf(detail).getNextStartedActivityForResult();
		HuodongBaomingT form = Robolectric.buildActivity(HuodongBaomingT.class, open.intent).setup().get();

		form.findViewById(R.id.huodong_baoming_dealer_txt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		HuodongDealerT dealers = Robolectric.buildActivity(HuodongDealerT.class, pick.intent).setup().get();
		assertTrue(Host.texts(dealers.getWindow().getDecorView()).contains("报名经销商"));
		row(dealers, "上海徐汇经销商").performClick();
		// A tap in pick mode finishes the picker; its result code and intent are then handed back
		// to the form by hand.
		assertTrue(dealers.isFinishing());
		shadowOf(form).receiveResult(pick.intent, shadowOf(dealers).getResultCode(), shadowOf(dealers).getResultIntent());
		assertEquals("上海徐汇经销商", ((TextView) form.findViewById(R.id.huodong_baoming_dealer_txt)).getText().toString());

		form.findViewById(R.id.huodong_baoming_submit_btn).performClick();
		Host.idle(1500);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// joined reads the sign-ups for the app's city from the server: exactly one, for activity
		// 101.
		assertEquals(1, joined().length());
		assertEquals(101, joined().getJSONObject(0).getInt("activityid"));

		// The form's result, with no data, goes back to the detail, which reloads and replaces the
		// button with the finished text.
		shadowOf(detail).receiveResult(open.intent, shadowOf(form).getResultCode(), null);
		Host.idle(1500);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.huodong_baoming_finish_txt).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.huodong_baoming_btn).getVisibility());
	}

	@Test
	public void signUpNeedsNameAndElevenDigitPhoneAndDealer() throws Exception {
		// Empty name and no mobile, so the form starts blank and every check is reached in order.
		JSONObject user = newUser("");
		user.remove("mobile");
		App.setUserInfo(user);
		HuodongBaomingT form = Robolectric.buildActivity(HuodongBaomingT.class,
				new Intent().putExtra("data", activity("车主聚乐会夏日自驾").toString())).setup().get();
		// Each submit shows the next missing item: name, phone, then a 7-digit phone is refused,
		// then the dealer; after each of the first three submits one field is filled, and no
		// dealer is ever picked.
		String[] toasts = { "请输入您的姓名", "请输入移动电话", "请输入正确的移动电话", "请选择报名经销商" };
		String[][] inputs = { { "huodong_baoming_username_txt", "张三" }, { "huodong_baoming_phone_txt", "1380013" },
				{ "huodong_baoming_phone_txt", "13800138000" } };
		for (int i = 0; i < toasts.length; i++) {
			form.findViewById(R.id.huodong_baoming_submit_btn).performClick();
			Host.idle(500);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < inputs.length) {
				// Field ids are looked up by name; tapping a field opens an input dialog, and its
				// confirm fills the field.
				int id = form.getResources().getIdentifier(inputs[i][0], "id", form.getPackageName());
				form.findViewById(id).performClick();
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText(inputs[i][1]);
				ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
			}
		}
		// All four submits were refused, so the server holds no sign-up for this user.
		assertEquals(0, joined().length());
	}

	@Test
	public void pushOpenedOnSignUpMyActivitiesOrFavouritesOpensThePushedActivity() throws Exception {
		newUser("推送");
		HuodongBaomingT form = Robolectric.buildActivity(HuodongBaomingT.class,
				new Intent().putExtra("data", activity("车主聚乐会夏日自驾").toString())).setup().get();
		form.findViewById(R.id.huodong_baoming_dealer_txt).performClick();
		// The dealer is set by passing the form a picker result with code 200 and a dealer JSON,
		// without building the picker.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 200,
				new Intent().putExtra("dealer", "{\"id\":\"SH001\",\"name\":\"上海浦东经销商\"}"));
		// Cleared, so the intent checked in each pass can only be the one the push started.
		shadowOf(form).clearNextStartedActivities();
		for (Class<?> next : new Class<?>[] { null, MyHuodongLT.class, ZixunFavT.class }) {
			// each screen in front in turn: the push goes to the one in front
			Activity screen = next == null ? form : Robolectric.buildActivity(next.asSubclass(Activity.class)).setup().get();
			Host.idle(1000);
			// Type 5 with activityid 102 should open that activity's detail, whose data carries
			// the activity's JSON.
			pushOpened("{\"type\":\"5\",\"activityid\":\"102\"}");
			Host.idle(1500);
			Intent open = shadowOf(screen).getNextStartedActivity();
			assertNotNull(screen.getClass().getSimpleName(), open);
			assertEquals(HuodongDT.class.getName(), open.getComponent().getClassName());
			assertEquals("北京城市试驾日", new JSONObject(open.getStringExtra("data")).getString("title"));
			// The screen in front stays open, and the detail opens over it.
			assertFalse(screen.isFinishing());
		}
		// A push arriving while the form is open must not submit the form.
		assertEquals(0, joined().length());
	}

	@Test
	public void myActivitiesSplitByStartAndRefreshWithoutRepeats() throws Exception {
		newUser("我的");
		// Two sign-ups made directly through HttpService; each tab should then show exactly one of
		// the two activities.
		assertTrue(HttpService.baomingActivity("101", "SH001", "我的", "13900000000", DateUtil.formatDate(0)).isSuccess());
		assertTrue(HttpService.baomingActivity("102", "BJ001", "我的", "13900000000", DateUtil.formatDate(0)).isSuccess());
		ActivityController<MyHuodongLT> screen = Robolectric.buildActivity(MyHuodongLT.class).setup();
		Host.idle(1500);
		List<String> shown = Host.texts(screen.get().getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("我的活动") && shown.contains("未开始") && shown.contains("已开始"));
		// The same split is checked three times: after the first load, after a pull on the second
		// tab, and after recreate; a refresh that added rows again would change a tab's joined
		// titles.
		for (int step = 0; step < 3; step++) {
			ViewGroup pager = (ViewGroup) screen.get().findViewById(R.id.viewpager);
			assertEquals(2, pager.getChildCount());
			List<String> tabs = new ArrayList<String>();
			// Joins the titles of each tab's list, in pager order.
			for (int i = 0; i < 2; i++)
				tabs.add(join(titles((ListView) ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listview))
						.getRefreshableView())));
			assertTrue(tabs.toString(), tabs.contains("车主聚乐会夏日自驾") && tabs.contains("北京城市试驾日"));
			// A pull on the second tab's list, which must refresh it without repeating rows.
			if (step == 0)
				pull(((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.listview)).getRefreshableView());
			else if (step == 1) // turned: the framework makes the screen and its tabs anew
				screen.recreate();
			Host.idle(1500);
		}
	}

	@Test
	public void activityDateAndStateTexts() throws Exception {
		long day = 86400000L;
		long now = System.currentTimeMillis();
		// Case 1 begins two days and one hour ahead, which the state text counts as 3 days; cases
		// 2 and 3 span several days, so the date text is a range.
		String[][] cases = { // begin, end, date text, state text
				{ at(now + 2 * day + 3600000), at(now + 2 * day + 7200000), md(now + 2 * day + 3600000), "距离开始还有3天" },
				{ at(now - day), at(now + day), md(now - day) + " - " + md(now + day), "进行中" },
				{ at(now - 3 * day), at(now - 2 * day), md(now - 3 * day) + " - " + md(now - 2 * day), "已结束" } };
		for (String[] c : cases) {
			JSONObject a = new JSONObject().put("activitybegin", c[0]).put("activityend", c[1]);
			assertEquals(c[2], AppService.getHuodongDate(a));
			assertEquals(c[3], AppService.getHuodongStartDate(a));
		}
	}

	// ---- helpers

	private static String at(long ms) {
		// The format used for activitybegin and activityend, in the default time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(ms));
	}

	private static String md(long ms) {
		return new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date(ms));
	}

	/** A new user, registered and logged in as RegT and LoginT do. */
	static JSONObject newUser(String name) throws Exception {
		// 137 followed by the last eight digits of nanoTime, zero-padded, gives an 11-digit number
		// that is unlikely to repeat between calls.
		String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
		// The number must pass the validity call before it can be registered.
		assertTrue(HttpService.getMobileValid(mobile).isSuccess());
		JSONObject reg = new JSONObject().put("mobile", mobile).put("fullName", name).put("password", "123456")
				.put("sex", 0).put("city", "上海").put("dealerid", "SH001");
		assertTrue(HttpService.reg(reg).isSuccess());
		HttpResult login = HttpService.login(mobile, "123456");
		// setUserInfo takes the raw payload, and the parsed copy is returned so callers can edit
		// it and store it again.
		App.setUserInfo(login.payload);
		return new JSONObject((String) login.payload);
	}

	private static JSONArray joined() throws Exception {
		// Sign-ups are read for the app's current city.
		HttpResult r = HttpService.getJoinActivity(App.getGCity());
		assertTrue(r.isSuccess());
		return new JSONArray((String) r.payload);
	}

	private static JSONObject activity(String title) throws Exception {
		// Activities are looked up in the 上海 list; an unknown title fails the test, naming the
		// title.
		JSONArray list = new JSONArray((String) HttpService.getActivity("上海").payload);
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getString("title").equals(title))
				return list.getJSONObject(i);
		throw new AssertionError(title);
	}

	/** The detail, opened by a tap on its row in the list. */
	private static HuodongDT detail(String title) {
		// The list is built afresh and its row tapped, so the detail gets exactly the intent the
		// list starts.
		HuodongLT list = Robolectric.buildActivity(HuodongLT.class).setup().get();
		Host.idle(1500);
		row(list, title).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		HuodongDT detail = Robolectric.buildActivity(HuodongDT.class, open).setup().get();
		Host.idle(1500);
		return detail;
	}

	/** Taps the share button, then each platform of the share pop-up: each shares with no error. */
	static void share(Activity screen, View button) {
		for (int id : new int[] { R.id.item_popupwindows_wechat_friend, R.id.item_popupwindows_wechat_moments,
				R.id.item_popupwindows_sina_weibo }) {
			// Reset on every round, so the count checks that each platform showed exactly one
			// toast.
			ShadowToast.reset();
			button.performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(id).performClick();
			Host.idle(300);
			assertEquals("请稍等，分享中...", ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount());
		}
	}

	/** A finger drawn down the list from its top, as a pull to refresh. */
	static void pull(ListView list) {
		// All events share one time: down at y 10 near the top, moves from 60 to 460 in 50 px
		// steps, then up at 460.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50)
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	static void pushOpened(String extra) {
		Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra)
				.putExtra(JPushInterface.EXTRA_ALERT, "推送");
		// The opened-notification intent goes straight to a new JPushHandler instead of being sent
		// as a broadcast.
		new JPushHandler().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	private static ListView rows(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// Only children the list has laid out are read, and rows without a title view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.huodong_title_txt);
			if (title != null)
				out.add(title.getText().toString());
		}
		return out;
	}

	private static String join(List<String> items) {
		StringBuilder sb = new StringBuilder();
		// Items are joined with | and nothing before the first; an empty list gives an empty
		// string.
		for (String s : items)
			sb.append(sb.length() > 0 ? "|" : "").append(s);
		return sb.toString();
	}

	/** The list row (a child of a ListView) that shows the text. */
	static View row(Activity a, String text) {
		return row(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first: the first ListView child whose texts contain text is returned, or null when no
	 * row matches.
	 */
	private static View row(View view, String text) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++)
				if (Host.texts(list.getChildAt(i)).contains(text))
					return list.getChildAt(i);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = row(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
