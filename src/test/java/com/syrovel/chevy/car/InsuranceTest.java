/*
 * Checks InsuranceT for the seed user. The company, policy number and both dates appear with the
 * whole days left, and the insurance bar shows the days already used of a year. The set-goal link
 * opens MyCarInfoT.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ProgressBar;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.car.InsuranceT;
import com.syrovel.chevy.t.car.MyCarInfoT;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		backend();
	}

	@Test
	public void showsTheDaysLeftOfInsuranceAndYearlyCheck() throws Exception {
		seedUser();
		// The dates are read from the stored car, so the expectations follow the seed data.
		String expire = App.getMyCar().getString("insuranceExpireDate");
		String check = App.getMyCar().getString("yearlycheckdate");
		InsuranceT screen = launch(InsuranceT.class, new Intent());
		// due in 40 and 20 days (seed.json): whole days left, counted from now
		assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("平安保险", "PA0001", check,
				expire + " 保险到期", "39", check + " 年检到期", "19")));
		// 40 days ahead shows 39 left, because the part-day is dropped, and the bar holds 365 - 39
		// = 326.
		assertEquals(365 - 39, ((ProgressBar) screen.findViewById(R.id.insurance_end_day_horizontal_progress)).getProgress());
		tap(screen, R.id.set_goal_txt);
		next(screen, MyCarInfoT.class);
	}
}
