/*
 * Robolectric tests for the account screen (coupons and orders) and the message centre against the
 * backend stub, built on the shared Users helpers for login, waiting, starting screens and reading
 * their texts. The coupon tests check the tab counts, the rule page behind each coupon, the banner
 * on each list, and coupons that arrive while the screen is paused. The message test follows a
 * pushed system message through the fetch, the unread dot, deletes and opening a link. banners
 * walks a view tree and reports, for each pull-to-refresh list, how many banner rows hang directly
 * under it.
 */
package com.syrovel.chevy.user;

import static com.syrovel.chevy.user.Users.row;
import static com.syrovel.chevy.user.Users.start;
import static com.syrovel.chevy.user.Users.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.sub.MsgLT;
import com.syrovel.chevy.t.sub.MyAccountT;
import com.syrovel.chevy.t.sub.QuanHintT;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import stubs.server.BackendStub;
import stubs.server.Host;

/** My account (coupons, orders) and the message centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountMsgTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	/** The lists under the view, each with how many banners it shows as its own child. */
	private static void banners(View view, java.util.List<Integer> out) {
		// The walk stops at a pull-to-refresh list and counts banner rows among its direct
		// children; any other view group is searched child by child, in layout order.
		if (view instanceof PullToRefreshListView) {
			ListView list = ((PullToRefreshListView) view).getRefreshableView();
			int own = 0;
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.ad_viewpager) != null && list.getChildAt(i).getParent() == list)
					own++;
			out.add(own);
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				banners(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void couponsWithTheirRulesAndOrdersWithTheBanner() throws Exception {
		Users.loggedIn("上海", "SH001");
		// Waits until the type-15 ad is loaded, so the account screen has a banner to show when it
		// builds.
		Users.until(() -> AppService.haveAd4Type(15));
		MyAccountT account = start(MyAccountT.class, new Intent());
		Users.until(() -> texts(account).contains("优惠码:JY"));
		// texts joins the visible strings with ", ", so this checks the three tab counts in order.
		assertTrue(texts(account), texts(account).contains("未使用, 1, 已使用, 1, 已过期, 1"));
		ListView coupons = ((PullToRefreshListView) account.findViewById(R.id.refresh_listview)).getRefreshableView();
		row(coupons, "保养兑换券").performClick();
		QuanHintT hint = start(QuanHintT.class, shadowOf(account).getNextStartedActivity());
		assertTrue(texts(hint).contains("兑换券使用规则, 到店保养一次免工时费。"));
		// The coupon code ends with the user id, so the row is found per logged-in user.
		View cardless = row(coupons, "优惠码:JY" + App.getUserId());
		cardless.performClick();
		hint = start(QuanHintT.class, shadowOf(account).getNextStartedActivity());
		assertTrue(texts(hint).contains("抵扣券使用规则"));

		// The left radio button switches to the orders list, which is empty for this user.
		account.findViewById(R.id.left_radio_btn).performClick();
		Users.until(() -> texts(account).contains("没有订单记录"));
		assertTrue(texts(account).contains("没有订单记录"));
		// each list has a banner of its own
		java.util.List<Integer> own = new java.util.ArrayList<Integer>();
		banners(account.getWindow().getDecorView(), own);
		// Depth-first order gives one entry per list; "[1, 1]" means both the coupon list and the
		// order list show exactly one banner of their own.
		assertEquals("[1, 1]", own.toString());
	}

	@Test
	public void couponsThatCameWhileAnotherScreenWasInFrontShowOnReturn() throws Exception {
		Users.loggedIn("上海", "SH001");
		// another screen comes in front before the coupons come (no looper turn between the steps)
		ActivityController<MyAccountT> screen = Robolectric.buildActivity(MyAccountT.class, new Intent()).create().start()
				.postCreate(null).resume().pause();
		// Gives the reply time to come in while the screen is still in the background.
		Host.idle(1000);
		screen.resume().visible();
		Host.idle(100);
		assertTrue(texts(screen.get()), texts(screen.get()).contains("未使用, 1, 已使用, 1, 已过期, 1, 100, 兑换券, 保养兑换券"));
	}

	@Test
	public void messagesFetchedShownReadAndDeleted() throws Exception {
		// Waits for the fetch made at start while logged out, so it cannot be taken for the fetch
		// after login.
		Users.until(() -> MsgService.lastFetchTimeTs() > 0); // the start's fetch, logged out
		Users.loggedIn("上海", "SH001");
		MsgLT first = start(MsgLT.class, new Intent());
		Users.until(() -> texts(first).contains("车主聚乐会夏日自驾报名中"));
		MsgLT msg = first;
		assertTrue(texts(msg), texts(msg).contains("车主聚乐会夏日自驾报名中"));

		BackendStub.push(1, "新的系统消息", "");
		// Asks for a fetch with 104 after the push; the wait ends once the unread flag is set.
		App.tryFetchDatas(104);
		Users.until(() -> MsgService.haveSysUnread());
		assertTrue(MsgService.haveSysUnread());
		msg = start(MsgLT.class, new Intent());
		assertEquals(View.VISIBLE, msg.findViewById(R.id.tab_msg_sys_unread_img).getVisibility());
		assertEquals(View.INVISIBLE, msg.findViewById(R.id.tab_msg_other_unread_img).getVisibility());
		// Opening the system tab marks the system messages read and hides the dot.
		msg.findViewById(R.id.tab_layout1).performClick();
		assertFalse(MsgService.haveSysUnread());
		assertEquals(View.INVISIBLE, msg.findViewById(R.id.tab_msg_sys_unread_img).getVisibility());

		ListView list = (ListView) msg.findViewById(R.id.xlistview);
		row(list, "新的系统消息").findViewById(R.id.ll_menu).performClick();
		// Three system messages were there before this delete, the pushed one included.
		assertEquals(2, MsgService.getSysMsg().length());
		// the row now shows the next message; its delete button deletes that one
		row(list, "正确使用空调的五个要点").findViewById(R.id.ll_menu).performClick();
		assertEquals(1, MsgService.getSysMsg().length());
		assertEquals("夏季保养季开始了", MsgService.getSysMsg().getJSONObject(0).getString("pushcontent"));

		shadowOf(list).performItemClick(1);
		Intent web = shadowOf(msg).getNextStartedActivity();
		assertEquals(WebViewT.class.getName(), web.getComponent().getClassName());
		// A tap on position 1 opens the remaining message's link in WebViewT.
		assertTrue(web.getStringExtra("link").endsWith("/page/summer"));
	}
}
