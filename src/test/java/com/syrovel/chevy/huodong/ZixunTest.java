/*
 * Drives the news list, article and favourites screens under Robolectric against a backend stub
 * that is started once for the class. Each test builds its activities, lets replies arrive with
 * Host.idle and checks the strings in the window's view tree. The article helper opens an article
 * by tapping its row in a newly built list. The favourites helper asks HttpService directly, so
 * the server's count can be checked apart from the screens. The tab tests depend on replies
 * landing on the main thread only when the test idles it, which lets a reply be held back while
 * the user switches tabs.
 */
package com.syrovel.chevy.huodong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.sub.PhotoZoomPagerT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.t.zixun.ZixunDT;
import com.syrovel.chevy.t.zixun.ZixunFavT;
import com.syrovel.chevy.t.zixun.ZixunLT;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The news list, an article, the favourites. */
@RunWith(RobolectricTestRunner.class)
public class ZixunTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void newsListTabsAndTheWayToFavourites() {
		// setup() runs create, start and resume, which sends the first tab's request. The 1500 ms
		// idle gives its reply time to be drawn.
		ZixunLT list = Robolectric.buildActivity(ZixunLT.class).setup().get();
		Host.idle(1500);
		List<String> shown = Host.texts(list.getWindow().getDecorView());
		// The message argument prints everything on screen when the check fails, so the missing
		// row can be seen.
		assertTrue(shown.toString(), shown.contains("资讯") && shown.contains("正确使用空调的五个要点")
				&& shown.contains("周末自驾路线推荐") && shown.contains("金领结课堂"));
		// Tab 2 loads its own list, and tab 0's rows must be gone from the view tree, as checked
		// below.
		list.findViewById(R.id.tab_2_txt).performClick();
		Host.idle(1500);
		shown = Host.texts(list.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("夏季轮胎检查") && shown.contains("车险与年检须知"));
		assertFalse(shown.contains("正确使用空调的五个要点"));
		assertTrue(list.findViewById(R.id.tab_2_txt).isSelected());
		// Tab 2's reply is stored in shared preferences under this key. The next test relies on
		// that cache when it picks tab 2 again.
		assertTrue(App.getSp().getString("SP_ZIXUN_CACHE", "").contains("车险与年检须知"));

		HuodongTest.row(list, "夏季轮胎检查").performClick();
		// The article is started for a result, with request code 300, so the list gets back what
		// the article reports, such as its isFav extra.
		ShadowActivity.IntentForResult article = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ZixunDT.class.getName(), article.intent.getComponent().getClassName());
		assertEquals(300, article.requestCode);

		// No user is logged in here, so the right navigation button leads to the login screen. In
		// the last test, after newUser, the same button opens the favourites.
		list.findViewById(R.id.navi_right_layout).performClick();
		assertEquals(LoginT.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTabsReplyStaysWithItsTabWhenAnotherIsPicked() throws Exception {
		ZixunLT list = Robolectric.buildActivity(ZixunLT.class).setup().get();
		Host.idle(1500);
		list.findViewById(R.id.tab_2_txt).performClick();
		Host.idle(1500);
		list.findViewById(R.id.tab_0_txt).performClick();
		// Pulling tab 0's list starts a new request for it while tab 2's rows are cached.
		HuodongTest.pull(((PullToRefreshListView) list.findViewById(R.id.refresh_listview)).getRefreshableView());
		// the call ends while its reply waits on the main thread; then tab 2 (cached) is picked
		Thread.sleep(100);
		// Polls at most 400 times 5 ms (2 s), until no thread is running HttpService code. At that
		// point the request is done, but its reply is still queued because the main looper is not
		// idled.
		for (int i = 0; i < 400 && callRunning(); i++)
			Thread.sleep(5);
		// The tab is switched before the stale tab 0 reply is handled. The idle after it delivers
		// that reply, and it must not replace tab 2's rows.
		list.findViewById(R.id.tab_2_txt).performClick();
		Host.idle(1500);
		List<String> shown = Host.texts(list.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("夏季轮胎检查") && !shown.contains("正确使用空调的五个要点"));
		// A 100 ms idle must be enough to show tab 0's rows again. This shows the reply that
		// arrived while tab 2 was picked was kept for tab 0.
		list.findViewById(R.id.tab_0_txt).performClick();
		Host.idle(100);
		assertTrue(Host.texts(list.getWindow().getDecorView()).contains("正确使用空调的五个要点"));
	}

	/**
	 * Scans the stacks of all live threads and returns true as soon as one frame's class name
	 * starts with HttpService. Nested and anonymous classes such as HttpService$1 also match.
	 * Returns false when no such frame exists.
	 */
	private static boolean callRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith("com.syrovel.chevy.core.HttpService"))
					return true;
		return false;
	}

	@Test
	public void articleLinksItsPhoneZoomsItsImageAndShares() throws Exception {
		ZixunDT article = article("夏季轮胎检查");
		TextView info = (TextView) article.findViewById(R.id.zixun_info_txt);
		// Collects every URLSpan over the whole text. Exactly one is expected, the phone link.
		URLSpan[] links = ((Spanned) info.getText()).getSpans(0, info.getText().length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("tel://4000000000", links[0].getURL());
		assertEquals("养车", ((TextView) article.findViewById(R.id.zixun_category_txt)).getText().toString());
		// The share button is found by its text because it has no id.
		HuodongTest.share(article, byText(article.getWindow().getDecorView(), "分享"));

		article = article("正确使用空调的五个要点");
		info = (TextView) article.findViewById(R.id.zixun_info_txt);
		// U+FFFC is the object replacement character, which stands in the text where an image span
		// is placed. Its offset locates the image.
		int image = info.getText().toString().indexOf('\uFFFC');
		Layout layout = info.getLayout();
		int line = layout.getLineForOffset(image);
		// Layout coordinates are moved into view coordinates by adding the total left and top
		// padding. One pixel is added so the touch lands inside the image rather than on its edge.
		float x = info.getTotalPaddingLeft() + layout.getPrimaryHorizontal(image) + 1;
		float y = info.getTotalPaddingTop() + layout.getLineTop(line) + 1;
		// A DOWN then an UP at the same point and time form a tap, which the text view's movement
		// method turns into the image's click.
		long t = SystemClock.uptimeMillis();
		info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Host.idle(200);
		Intent zoom = shadowOf(article).getNextStartedActivity();
		assertEquals(PhotoZoomPagerT.class.getName(), zoom.getComponent().getClassName());
		// Builds the zoom screen from the captured intent. With one image, its page counter reads
		// 1/1.
		PhotoZoomPagerT photos = Robolectric.buildActivity(PhotoZoomPagerT.class, zoom).setup().get();
		assertTrue(zoom.getStringExtra("data").endsWith("/media/news-1a.png"));
		assertTrue(Host.texts(photos.getWindow().getDecorView()).contains("1/1"));
	}

	@Test
	public void favouriteAddedInArticlesAndRemovedInFavourites() throws Exception {
		// The count of two checked below relies on this user having no favourites before.
		HuodongTest.newUser("收藏");
		for (String title : new String[] { "夏季轮胎检查", "周末自驾路线推荐" }) {
			ZixunDT article = article(title);
			article.findViewById(R.id.btn_fav).performClick();
			Host.idle(1500);
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
			// getCreatedFromResId tells which drawable the star was set from, here the highlighted
			// star.
			assertEquals(R.drawable.zixun_dt_star_h,
					shadowOf(((ImageView) article.findViewById(R.id.btn_fav)).getDrawable()).getCreatedFromResId());
			// The article puts isFav in its result intent for the screen that started it.
			assertTrue(shadowOf(article).getResultIntent().getBooleanExtra("isFav", false));
		}
		// Both favourites are on the server, not only on screen.
		assertEquals(2, favourites().length());

		ZixunLT list = Robolectric.buildActivity(ZixunLT.class).setup().get();
		list.findViewById(R.id.navi_right_layout).performClick();
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		// Now logged in, the same button opens the favourites for a result, with request code 301.
		assertEquals(301, open.requestCode);
		ZixunFavT favs = Robolectric.buildActivity(ZixunFavT.class, open.intent).setup().get();
		Host.idle(1500);
		List<String> shown = Host.texts(favs.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("我的收藏") && shown.contains("夏季轮胎检查") && shown.contains("周末自驾路线推荐"));

		// removed in delete mode
		assertEquals(View.VISIBLE, favs.findViewById(R.id.navi_right_layout).getVisibility());
		// This click switches the favourites into delete mode, where each row shows its
		// delete_layout.
		favs.findViewById(R.id.navi_right_layout).performClick();
		Host.idle(200);
		View row = HuodongTest.row(favs, "夏季轮胎检查");
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_layout).getVisibility());
		row.findViewById(R.id.delete_layout).performClick();
		// The dialog's negative button is the one that goes on with the removal, as the row's
		// absence below shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(1500);
		assertNull(HuodongTest.row(favs, "夏季轮胎检查"));
		// Favourites sets result code 200 once a row is removed, so its opener can reload.
		assertEquals(200, shadowOf(favs).getResultCode());

		// removed in its article, opened from the list
		favs.findViewById(R.id.navi_right_layout).performClick();
		Host.idle(200);
		row = HuodongTest.row(favs, "周末自驾路线推荐");
		((android.widget.ListView) row.getParent()).performItemClick(row, 
				((android.widget.ListView) row.getParent()).getPositionForView(row), 0);
		ShadowActivity.IntentForResult detail = shadowOf(favs).getNextStartedActivityForResult();
		ZixunDT article = Robolectric.buildActivity(ZixunDT.class, detail.intent).setup().get();
		article.findViewById(R.id.btn_fav).performClick();
		Host.idle(1500);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// Robolectric passes no results between activities, so the article's result code and
		// intent are handed to favourites by hand.
		shadowOf(favs).receiveResult(detail.intent, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		Host.idle(200);
		assertNull(HuodongTest.row(favs, "周末自驾路线推荐"));
		// The server holds no favourites after both removals.
		assertEquals(0, favourites().length());
	}

	/**
	 * Calls HttpService synchronously and parses its payload as a JSON array. It throws if the
	 * payload is not a JSON array string.
	 */
	private static JSONArray favourites() throws Exception {
		return new JSONArray((String) HttpService.getFavChevynews().payload);
	}

	/** The view that shows the text (the article's share button has no id). */
	private static View byText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = byText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The article, opened by a tap on its row in the news list. */
	private static ZixunDT article(String title) {
		ZixunLT list = Robolectric.buildActivity(ZixunLT.class).setup().get();
		Host.idle(1500);
		HuodongTest.row(list, title).performClick();
		ZixunDT article = Robolectric.buildActivity(ZixunDT.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Host.idle(1000);
		return article;
	}
}
