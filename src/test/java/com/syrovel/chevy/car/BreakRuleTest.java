/*
 * Checks BreakRuleLT, the violation list. It loads the violations for the car's stored city and
 * fetches them again each time the screen resumes. When the car lacks violation info, it asks for
 * it and links to MyCarInfoT. The backend answers a different set per city, and the tests switch
 * between sets by rebinding the car with another city.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.car.BreakRuleLT;
import com.syrovel.chevy.t.car.MyCarInfoT;

import stubs.server.Host;

@RunWith(RobolectricTestRunner.class)
public class BreakRuleTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		backend();
	}

	/** The violation info as MyCarInfoT saves and stores it. */
	private static void violationCity(String city) throws Exception {
		// Rebinds the user's own frame number with a fixed plate, an engine number and the given
		// city. The car JSON text returned is stored as mycar, as the app reads it.
		String frame = App.getMyCar().getString("framenumber");
		String car = (String) HttpService.addCar(frame, "沪A11111", "E1", city, "", "", "", "").payload;
		App.setUserInfo(App.getUserInfo().put("mycar", AppUtil.toJsonObject(car)));
	}

	@Test
	public void listsTheViolationsOfTheCarsCityAgainOnEveryReturn() throws Exception {
		newUser(true);
		violationCity("上海");
		// An ActivityController is kept so that the same screen can be paused and resumed later.
		ActivityController<BreakRuleLT> screen = Robolectric.buildActivity(BreakRuleLT.class, new Intent()).setup();
		// Time for the violation fetch started during setup to answer.
		Host.idle(1500);
		List<String> shown = texts(screen.get());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("沪A11111", "违反禁令标志指示", "地点:上海市延安高架路",
				"扣分:3分", "200元", "违规停车", "扣分:0分")));
		assertFalse(shown.contains("没有相关的违章记录"));

		// changed in the car details meanwhile: points without a fine, then none at all
		violationCity("北京");
		// Pause then resume, as when coming back from another screen; the resume must fetch again
		// for the new city.
		screen.pause().resume();
		Host.idle(1500);
		shown = texts(screen.get());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("超速行驶", "扣分:6分", "0元")));
		assertFalse(shown.contains("违规停车"));
		violationCity("广州");
		screen.pause().resume();
		Host.idle(1500);
		shown = texts(screen.get());
		// A city with no violations shows only the empty-list text.
		assertTrue(shown.toString(), shown.contains("没有相关的违章记录"));
		assertFalse(shown.contains("超速行驶"));
	}

	@Test
	public void withoutViolationInfoItAsksForIt() throws Exception {
		newUser(true);
		// newUser's car has no plate or engine number, so the screen toasts as soon as it opens.
		BreakRuleLT screen = launch(BreakRuleLT.class, new Intent());
		assertEquals("请完善违章查询信息", toast());
		assertTrue(texts(screen).contains("没有相关的违章记录"));
		tapText(screen.getWindow().getDecorView(), "点击完善车辆信息");
		next(screen, MyCarInfoT.class);
	}
}
