/*
 * Checks AppService's text helpers. The first test covers which due hint dueHintText gives for a
 * car's yearly-check and insurance dates. The second covers how distances and driving times become
 * display text. The hint cases store a user whose mycar is JSON text, then read the hint back.
 */
package com.syrovel.chevy.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class AppServiceCarTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		CarRun.backend(); // the App's own start-up fetches go to it
	}

	/**
	 * Returns Object because dueHintText gives a String, null or a Boolean, as the assertions
	 * below show.
	 */
	private static Object hintFor(String yearlycheckdate, String insuranceExpireDate) throws Exception {
		JSONObject car = new JSONObject().put("carseriescnname", "科鲁兹").put("yearlycheckdate", yearlycheckdate)
				.put("insuranceExpireDate", insuranceExpireDate);
		// mycar is stored as a JSON string, not as a nested object.
		App.setUserInfo(new JSONObject().put("userid", 1).put("mycar", car.toString()));
		return AppService.dueHintText();
	}

	@Test
	public void dueHintsAskAboutAPassedYearlyCheckFirstThenThePassedInsurance() throws Exception {
		// One day (86400000 ms) either side of now, so the outcome does not depend on the date or
		// time of the run.
		String past = DateUtil.DATE_FORMAT.format(System.currentTimeMillis() - 86400000L);
		String future = DateUtil.DATE_FORMAT.format(System.currentTimeMillis() + 86400000L);
		// With both dates passed, the yearly-check hint wins over the insurance hint.
		assertEquals("您的年检完成了吗? 完成后请及时更新年检到期时间哦！", hintFor(past, past));
		assertEquals("您的保险续保了吗? 续保后请及时更新保险到期时间哦！", hintFor(future, past));
		assertNull(hintFor(future, future));
		assertEquals(Boolean.FALSE, hintFor(past, ""));
		// A user with no car at all gets no hint.
		App.setUserInfo(new JSONObject().put("userid", 1));
		assertNull(AppService.dueHintText());
	}

	@Test
	public void distanceAndTravelTimeTexts() {
		// People's Square to the Bund, 1883 m; to Beijing, 1068.5 km; to Guangzhou, 1213 km
		double bund = AppService.getDistance(31.2304, 121.4737, 31.2400, 121.4900);
		assertEquals("1.9km", AppService.getShowDistance(bund));
		// The expected times fit 60 km per hour: 1883 m is about 1.9 minutes, shown as "2分钟", and
		// 1068.5 km / 60 = 17.8 hours.
		assertEquals("2分钟", AppService.getCarTime(bund));
		double beijing = AppService.getDistance(31.2304, 121.4737, 39.9042, 116.4074);
		assertEquals("1069km", AppService.getShowDistance(beijing));
		assertEquals("17.8小时", AppService.getCarTime(beijing));
		assertEquals("20小时", AppService.getCarTime(AppService.getDistance(31.2304, 121.4737, 23.1291, 113.2644)));
		// getShowDistance takes metres; 99500 m keeps one decimal.
		assertEquals("99.5km", AppService.getShowDistance(99500));
		// 59999 m, just under an hour, is still given in minutes and rounds to 60.
		assertEquals("60分钟", AppService.getCarTime(59999));
	}
}
