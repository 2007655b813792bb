/*
 * Robolectric tests for settings, feedback, about, the city list and the dealer picker, each
 * started through Users.start against the backend stub. The settings test shows that switch
 * changes are sent when the screen is left, not when tapped. The city test searches, jumps with
 * the side letter bar and picks a city, reading the list through its adapter. The dealer test
 * checks which row the picker marks and what it returns.
 */
package com.syrovel.chevy.user;

import static com.syrovel.chevy.user.Users.row;
import static com.syrovel.chevy.user.Users.start;
import static com.syrovel.chevy.user.Users.texts;
import static com.syrovel.chevy.user.Users.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.mode.CityMode;
import com.syrovel.chevy.t.sub.AboutT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.t.sub.FeedBackT;
import com.syrovel.chevy.t.sub.SetT;

import stubs.server.BackendStub;

/** Settings, feedback, about, the city list and the dealer pick. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void switchesAreSentOnLeavingAndCacheIsCleared() throws Exception {
		String mobile = Users.loggedIn("上海", "SH001");
		SetT set = start(SetT.class, new Intent());
		// Only the promotion switch changes; the server must show 1 for it and 0 for the activity
		// switch after leaving.
		set.findViewById(R.id.set_cuxiao_push_switch_btn).performClick();
		set.findViewById(R.id.set_clear_cache_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt).performClick();
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		// Leaving by the back button in the title is what sends the switches, so the server check
		// waits until the screen finishes.
		set.onNaviLeftClick(null);
		Users.until(() -> set.isFinishing());
		assertTrue(set.isFinishing());
		assertEquals(1, App.getUserInfo().getInt("promotionpushstatus"));
		JSONObject server = Users.onServer(mobile, Users.PASSWORD);
		assertEquals(1, server.getInt("promotionpushstatus"));
		assertEquals(0, server.getInt("activitypushstatus"));
	}

	@Test
	public void rateDialogCancelledOnSettingsStaysAwayThisSession() throws Exception {
		Users.loggedIn("上海", "SH001");
		// Setting the flag to 8 makes the rate dialog show when settings starts; a cancel marks it
		// checked and resets the flag to 0.
		App.gRateCheckTimeFlag = 8;
		start(SetT.class, new Intent());
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.cancel_btn).performClick();
		assertFalse(rate.isShowing());
		assertTrue(App.gRateChecked);
		assertEquals(0, App.gRateCheckTimeFlag);
	}

	@Test
	public void feedbackIsSentAndAboutShows() throws Exception {
		FeedBackT feedback = start(FeedBackT.class, new Intent());
		feedback.findViewById(R.id.navi_right_layout).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_content_input, "导航很准");
		// The 196 shown beside the text is 200 less the four typed characters.
		assertTrue(texts(feedback).contains("导航很准, 196"));
		assertEquals("反馈成功", Users.toastAfter(feedback.findViewById(R.id.navi_right_layout)));
		assertTrue(feedback.isFinishing());
		assertTrue(BackendStub.feedback().toString().contains("导航很准"));
		assertTrue(texts(start(AboutT.class, new Intent())).contains("关于"));
	}

	@Test
	public void cityListMarksSearchesAndJumps() {
		CityLT city = start(CityLT.class, new Intent().putExtra("city", "上海"));
		ListView list = (ListView) city.findViewById(R.id.listview);
		Users.until(() -> list.getAdapter().getCount() > 1);
		View shanghai = row(list, "上海");
		// Shanghai is marked as the current city, which came in the Intent.
		assertTrue(texts(city).contains("热门城市, 北京, 上海"));
		assertEquals(View.VISIBLE, shanghai.findViewById(R.id.selected_img).getVisibility());

		EditText search = (EditText) list.getChildAt(0).findViewById(R.id.search_content_edittext);
		search.setText("sz");
		// Four rows for "sz": the search row, 深圳 among the hot cities, 深圳 and 苏州; the side bar is
		// hidden while searching.
		Users.until(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, city.findViewById(R.id.sideBar).getVisibility());
		shadowOf(list).populateItems();
		assertEquals(4, list.getChildCount()); // search row, 深圳 (hot), 深圳, 苏州
		assertNotNull(row(list, "苏州"));
		search.setText("");
		Users.until(() -> list.getAdapter().getCount() > 4);
		View side = city.findViewById(R.id.sideBar);
		assertEquals(View.VISIBLE, side.getVisibility());

		long t = SystemClock.uptimeMillis();
		// The bar is split into 27 equal slots, hot then A to Z, so S is slot 19 and its middle is
		// 19.5/27 of the height.
		float letterS = side.getHeight() * 19.5f / 27; // 热, A..Z
		side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, letterS, 0));
		int at = list.getSelectedItemPosition();
		assertEquals("S", ((CityMode) list.getAdapter().getItem(at)).getHeader());
		// The row before the first S row has header Q, so the list has no R group.
		assertEquals("Q", ((CityMode) list.getAdapter().getItem(at - 1)).getHeader()); // the first row of S

		row(list, "苏州").findViewById(R.id.city_layout).performClick();
		// The pick returns result code 200 with the city in the Intent.
		assertEquals(200, shadowOf(city).getResultCode());
		assertEquals("苏州", shadowOf(city).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void dealerPickMarksTheCurrentDealer() throws Exception {
		App.tryFetchDatas(102);
		Users.until(() -> AppService.getDealerById("SH002").length() > 0);
		JSONObject current = AppService.getDealerById("SH002");
		DealerPickT pick = start(DealerPickT.class, new Intent().putExtra("city", "上海").putExtra("dealer", current.toString()));
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// The dealer sent in the Intent is the one marked; the others are hidden with GONE.
		assertEquals(View.VISIBLE, row(list, "上海徐汇经销商").findViewById(R.id.selected_img).getVisibility());
		assertEquals(View.GONE, row(list, "上海浦东经销商").findViewById(R.id.selected_img).getVisibility());
		shadowOf(list).performItemClick(0);
		assertEquals(200, shadowOf(pick).getResultCode());
		// Position 0 is SH001, so a click there returns that dealer as a JSON string.
		assertEquals("SH001", new JSONObject(shadowOf(pick).getResultIntent().getStringExtra("dealer")).getString("dealerid"));
	}
}
