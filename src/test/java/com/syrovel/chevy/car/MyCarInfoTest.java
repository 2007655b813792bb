/*
 * Checks MyCarInfoT, the car-details form. A first save with city, plate, engine number, both
 * dates and insurance shows the news alert, then returns to InsuranceT, which shows the new
 * values. Incomplete or malformed violation info is refused with a toast and nothing is stored.
 * The alert's other button ends the save and opens the insurance article. Each test starts from
 * newUser's car without plate or dates.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.t.car.InsuranceCompanyT;
import com.syrovel.chevy.t.car.InsuranceT;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.dialog.DialogAlert;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.zixun.ZixunDT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.widgets.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class MyCarInfoTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		backend();
	}

	@Test
	public void firstSaveOfViolationAndInsuranceInfoShowsInInsurance() throws Exception {
		newUser(true);
		InsuranceT insurance = launch(InsuranceT.class, new Intent());
		// With no insurance info, InsuranceT shows its add prompt.
		assertTrue(texts(insurance).contains("添加保险年检信息"));
		tap(insurance, R.id.insurance_add_layout);
		MyCarInfoT info = next(insurance, MyCarInfoT.class);

		tap(info, R.id.city_layout);
		CityLT city = next(info, CityLT.class);
		// The city is tapped in CityLT's list and handed back as that screen's result.
		tapText(city.getWindow().getDecorView(), "北京");
		back(info, city);
		tap(info, R.id.car_no_perfix_txt);
		// The prefix comes from the popup, and the rest of the plate is typed. They are saved
		// joined, as "京" + "A12345" = "京A12345".
		tapText(popup(), "京");
		((EditText) info.findViewById(R.id.car_no_et)).setText("A12345");
		((EditText) info.findViewById(R.id.engine_no_et)).setText("E77");
		tap(info, R.id.insurance_year_check_end_day_txt);
		WheelView year = (WheelView) popup().findViewById(R.id.year);
		// The wheel opens on the current year, so one step on is a year from now, matched below
		// with Calendar.
		year.setCurrentItem(year.getCurrentItem() + 1);
		tap(info, R.id.insurance_end_day_txt);
		year = (WheelView) popup().findViewById(R.id.year);
		// Two steps on give the insurance expiry two years from now.
		year.setCurrentItem(year.getCurrentItem() + 2);
		tap(info, R.id.insurance_company_layout);
		InsuranceCompanyT company = next(info, InsuranceCompanyT.class);
		tapText(company.getWindow().getDecorView(), "太平洋保险");
		back(info, company);
		((EditText) info.findViewById(R.id.insurance_order_et)).setText("CP01");

		tap(info, R.id.navi_right_layout);
		// no dates before: the insurance news alert, and either button ends the save
		tapText(dialog(DialogAlert.class), "知道了");
		assertEquals("保存成功", toast());
		// The form finishes with 200, checked here before back() hands it to InsuranceT.
		assertEquals(200, shadowOf(info).getResultCode());
		back(insurance, info);

		Calendar next = Calendar.getInstance();
		next.add(Calendar.YEAR, 1);
		// Formatted with the same DateUtil format the form writes, starting from today.
		String nextYear = DateUtil.DATE_FORMAT.format(next.getTime());
		next.add(Calendar.YEAR, 1);
		String inTwoYears = DateUtil.DATE_FORMAT.format(next.getTime());
		JSONObject car = App.getMyCar();
		assertEquals("京A12345", car.getString("carnumber"));
		assertEquals("北京", car.getString("violationcity"));
		assertEquals(nextYear, car.getString("yearlycheckdate"));
		assertTrue(texts(insurance).toString(), texts(insurance).containsAll(Arrays.asList("京A12345", "太平洋保险", "CP01",
				nextYear, inTwoYears + " 保险到期", nextYear + " 年检到期")));
	}

	@Test
	public void incompleteOrWrongViolationInfoIsNotSaved() throws Exception {
		newUser(true);
		// Launched on its own, with the fields set straight into the views.
		MyCarInfoT info = launch(MyCarInfoT.class, new Intent());
		((TextView) info.findViewById(R.id.city_txt)).setText("上海");
		((TextView) info.findViewById(R.id.car_no_perfix_txt)).setText("沪");
		((EditText) info.findViewById(R.id.car_no_et)).setText("A12345");
		tap(info, R.id.navi_right_layout);
		// Refused with the incomplete toast while the engine number is empty.
		assertEquals("请输入完整的违章查询信息", toast());

		((EditText) info.findViewById(R.id.engine_no_et)).setText("E1");
		((EditText) info.findViewById(R.id.car_no_et)).setText("12");
		tap(info, R.id.navi_right_layout);
		// With every field filled, a two-character plate is refused with the "wrong" toast rather
		// than the incomplete one.
		assertEquals("违章查询信息不正确", toast());
		assertFalse(info.isFinishing());
		// The stored plate is still the one newUser's car had.
		assertEquals("", App.getMyCar().getString("carnumber"));
	}

	@Test
	public void learningMoreOpensTheInsuranceNewsAndEndsTheSave() throws Exception {
		newUser(true);
		MyCarInfoT info = launch(MyCarInfoT.class, new Intent());
		((TextView) info.findViewById(R.id.insurance_year_check_end_day_txt)).setText("2030-05-01");
		((TextView) info.findViewById(R.id.insurance_end_day_txt)).setText("2030-06-01");
		((TextView) info.findViewById(R.id.insurance_company_txt)).setText("人保财险");
		((EditText) info.findViewById(R.id.insurance_order_et)).setText("R1");
		// The dates are filled and the car had none before, so the alert appears.
		tap(info, R.id.navi_right_layout);
		tapText(dialog(DialogAlert.class), "立即了解");
		// This button also finishes the form with 200 and starts ZixunDT.
		assertTrue(info.isFinishing());
		assertEquals(200, shadowOf(info).getResultCode());
		Intent news = shadowOf(info).getNextStartedActivity();
		assertEquals(ZixunDT.class.getName(), news.getComponent().getClassName());
		// The data extra is JSON text naming the article.
		assertEquals("车险与年检须知", AppUtil.toJsonObject(news.getStringExtra("data")).getString("title"));
	}
}
