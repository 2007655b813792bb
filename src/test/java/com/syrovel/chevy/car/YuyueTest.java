/*
 * Covers the service-booking screens in three tests. The first adds a booking at another dealer on
 * a later day. The second checks the toasts for a missing or too-early date and for a missing
 * dealer. The third rates a finished booking from the two-tab ratings pager. Each test starts with
 * a new user, sets fields in App's user info and drives the screens with the CarRun helpers. It
 * then reads back what the backend stored through bookings(). That helper parses the payload of
 * HttpService.getMycarbespeakinfo, so every check assumes the screen's save has reached the
 * backend before it is read.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.car.MyYuyueRateLT;
import com.syrovel.chevy.t.car.YuyueAddT;
import com.syrovel.chevy.t.car.YuyueLT;
import com.syrovel.chevy.t.car.YuyueRateT;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;
import com.syrovel.chevy.widgets.wheel.WheelView;

import stubs.server.Host;

@RunWith(RobolectricTestRunner.class)
public class YuyueTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		backend();
	}

	/**
	 * The cast assumes the payload is a JSON array string; each test makes at most one booking, so
	 * index 0 is always the one under test.
	 */
	private static JSONArray bookings() throws Exception {
		return AppUtil.toJsonArray((String) HttpService.getMycarbespeakinfo().payload);
	}

	@Test
	public void booksAServiceAtAnotherDealerOnALaterDay() throws Exception {
		newUser(true);
		// dealerid SH001 preselects the user's own dealer on YuyueAddT; the test then picks SH002
		// in DealerPickT instead.
		App.setUserInfo(App.getUserInfo().put("dealerid", "SH001"));
		YuyueLT list = launch(YuyueLT.class, new Intent());
		assertTrue(texts(list).contains("您还没有预约记录"));
		tapText(list.getWindow().getDecorView(), "添加预约");
		YuyueAddT add = next(list, YuyueAddT.class);
		assertTrue(texts(add).contains("上海浦东经销商"));

		tap(add, R.id.yuyue_dealer_txt);
		DealerPickT pick = next(add, DealerPickT.class);
		tapText(pick.getWindow().getDecorView(), "上海徐汇经销商");
		back(add, pick);
		tap(add, R.id.yuyue_date_txt);
		WheelView year = (WheelView) popup().findViewById(R.id.year);
		// One step forward on the year wheel moves the chosen date one year later than the form's
		// default.
		year.setCurrentItem(year.getCurrentItem() + 1);
		tap(add, R.id.save_btn);
		assertEquals("添加成功", toast());
		back(list, add);

		// The expected date follows from the form: it defaults to tomorrow, and the wheel added a
		// year, so today plus one day plus one year, formatted with DATE_FORMAT to match
		// expectdatetime.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		day.add(Calendar.YEAR, 1);
		JSONObject booked = bookings().getJSONObject(0);
		assertEquals("SH002", booked.getString("dealerid"));
		assertEquals(DateUtil.DATE_FORMAT.format(day.getTime()), booked.getString("expectdatetime"));
		// Saving a booking also writes the chosen dealer into the stored user info as
		// maintaindealerid.
		assertEquals("SH002", App.getUserInfo().getString("maintaindealerid"));
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("预约号:" + booked.getString("orderid")) && shown.contains("上海徐汇经销商"));
	}

	@Test
	public void aBookingNeedsADateFromTomorrowAndADealer() throws Exception {
		newUser(true);
		App.setUserInfo(App.getUserInfo().put("dealerid", "SH001"));
		YuyueAddT add = launch(YuyueAddT.class, new Intent());
		TextView date = (TextView) add.findViewById(R.id.yuyue_date_txt);
		// Today's date is refused with one toast, while an empty date gives a different one, so
		// bookings must start tomorrow and the empty check is separate from the range check.
		date.setText(DateUtil.formatZhDate(System.currentTimeMillis()));
		tap(add, R.id.save_btn);
		assertEquals("预约时间无效", toast());
		date.setText("");
		tap(add, R.id.save_btn);
		assertEquals("请选择预约时间", toast());

		// An empty dealerid leaves no dealer preselected; save stops at the dealer toast, and none
		// of the failed saves stored a booking.
		App.setUserInfo(App.getUserInfo().put("dealerid", ""));
		add = launch(YuyueAddT.class, new Intent());
		tap(add, R.id.save_btn);
		assertEquals("请选择预约服务站", toast());
		assertEquals(0, bookings().length());
	}

	@Test
	public void ratesAFinishedServiceFromMyRatings() throws Exception {
		newUser(true);
		// 3 * 86400000L is three days in milliseconds; the L keeps the product a long.
		String done = DateUtil.DATE_FORMAT.format(System.currentTimeMillis() - 3 * 86400000L);
		assertTrue(HttpService.addBespeak(0, "SH001", done).isSuccess());
		String orderid = bookings().getJSONObject(0).getString("orderid");

		// The controller is kept rather than just the activity so that the same screen can be
		// recreated below.
		ActivityController<MyYuyueRateLT> screen = Robolectric.buildActivity(MyYuyueRateLT.class, new Intent()).setup();
		Host.idle(1500);
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager);
		assertTrue(tab(pager, 0).contains("预约号:" + orderid));
		assertFalse(tab(pager, 1).contains("预约号:" + orderid));
		// turned: the screen is made anew and the system makes its tabs again
		MyYuyueRateLT mine = screen.recreate().get();
		// The recreated screen loads its tabs again, so it is idled before the pager is read.
		Host.idle(1500);
		pager = (ViewPager) mine.findViewById(R.id.viewpager);
		assertTrue(tab(pager, 0).contains("预约号:" + orderid));

		// The rate button sits in the first tab's row for the booking and opens YuyueRateT for it.
		tapText(pager.getChildAt(0), "评价");
		YuyueRateT rate = next(mine, YuyueRateT.class);
		assertTrue(texts(rate).contains("上海浦东经销商"));
		tap(rate, R.id.confrim_btn);
		assertEquals("请选择保养里程", toast());
		((RatingBar) rate.findViewById(R.id.yuyue_rate_bar_0)).setRating(3);
		((RatingBar) rate.findViewById(R.id.yuyue_rate_bar_3)).setRating(0);
		// Confirm was refused without a mileage, so it is picked from the wheel popup; item 2
		// reads 15000 km.
		tap(rate, R.id.yuyue_rate_mileage_txt);
		((WheelView) popup().findViewById(R.id.wheelview)).setCurrentItem(2);
		assertTrue(texts(rate).contains("15000 km"));
		tap(rate, R.id.confrim_btn);
		assertEquals("评价成功", toast());
		back(mine, rate);

		JSONObject rated = bookings().getJSONObject(0);
		// Status 5 marks the booking rated. Each stored score is one more than its bar's rating:
		// bar 0 at 3 gives serviceguifan 4, bar 3 at 0 gives servicetaidu 1, and the untouched
		// bars give 6.
		assertEquals(5, rated.getInt("status"));
		assertEquals("15000", rated.getString("maintenancemiles"));
		assertEquals(4, rated.getInt("serviceguifan"));
		assertEquals(6, rated.getInt("technology"));
		assertEquals(6, rated.getInt("servicebianjie"));
		assertEquals(1, rated.getInt("servicetaidu"));
		// The same pager, from the recreated screen, now lists the booking under tab 1 instead of
		// tab 0.
		assertFalse(tab(pager, 0).contains("预约号:" + orderid));
		assertTrue(tab(pager, 1).contains("预约号:" + orderid));
	}

	/**
	 * index is a child index of the pager, so only pages the pager has already made can be read;
	 * it reads the texts of the pull-to-refresh list inside that page.
	 */
	private static List<String> tab(ViewPager pager, int index) {
		ListView list = ((PullToRefreshListView) pager.getChildAt(index).findViewById(R.id.listview)).getRefreshableView();
		return Host.texts(list);
	}
}
