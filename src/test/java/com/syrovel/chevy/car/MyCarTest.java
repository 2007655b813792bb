/*
 * Checks MyCarT, the car home screen. A user without a car adds one by frame number through
 * AddCarT and then sees the car, its prompt and its plugins; the first plugin opens a web page
 * carrying the user's id. A passed yearly-check date brings up the due alert, which leads to
 * MyCarInfoT, and the saved plate then shows. Cancelling the rating dialog marks it checked and
 * neither finishes nor saves MyCarInfoT.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.t.car.AddCarT;
import com.syrovel.chevy.t.car.MyCarInfoT;
import com.syrovel.chevy.t.car.MyCarT;
import com.syrovel.chevy.t.dialog.DialogAlert;
import com.syrovel.chevy.t.dialog.DialogRate;
import com.syrovel.chevy.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void start() {
		backend();
	}

	@Test
	public void addsACarByItsFrameNumberAndOpensAPlugin() throws Exception {
		JSONObject user = newUser(false);
		MyCarT myCar = launch(MyCarT.class, new Intent());
		// With no car yet, only the add prompt shows.
		assertTrue(texts(myCar).contains("添加爱车"));

		tap(myCar, R.id.btn_add_car);
		AddCarT add = next(myCar, AddCarT.class);
		String frame = frameNumber();
		((EditText) add.findViewById(R.id.frame_number_et)).setText(frame);
		tap(add, R.id.save_btn);
		assertEquals("添加成功", toast());
		// AddCarT finishes with 200, which back() hands to MyCarT.
		assertEquals(200, shadowOf(add).getResultCode());
		back(myCar, add);
		// The stored car now has the frame number typed in.
		assertEquals(frame, App.getMyCar().getString("framenumber"));
		List<String> shown = texts(myCar);
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("科鲁兹", "点击完善车辆信息", "洗车", "保养手册")));
		assertFalse(shown.contains("添加爱车"));

		LinearLayout plugins = (LinearLayout) myCar.findViewById(R.id.my_car_plugin_layout);
		// The first plugin row's first cell is tapped.
		plugins.getChildAt(0).findViewById(R.id.my_car_plugin_layout0).performClick();
		WebViewT web = next(myCar, WebViewT.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL carries the page path and the id from login.
		assertTrue(url, url.contains("/page/wash") && url.contains("userid=" + user.getInt("userid")));
	}

	@Test
	public void dueHintLeadsToTheCarInfoWhoseSavedPlateThenShows() throws Exception {
		newUser(true);
		String frame = App.getMyCar().getString("framenumber");
		String yesterday = DateUtil.DATE_FORMAT.format(System.currentTimeMillis() - 86400000L);
		// Argument positions follow BreakRuleTest's call: plate, engine number and city are empty
		// here. Yesterday as the fifth argument gives the passed-yearly-check hint asserted below.
		String car = (String) HttpService.addCar(frame, "", "", "", yesterday, "平安保险", "2030-01-01", "P9").payload;
		App.setUserInfo(App.getUserInfo().put("mycar", AppUtil.toJsonObject(car)));

		MyCarT myCar = launch(MyCarT.class, new Intent());
		assertTrue(texts(myCar).contains("点击完善车辆信息"));
		assertEquals("您的年检完成了吗? 完成后请及时更新年检到期时间哦！",
				((TextView) dialog(DialogAlert.class).findViewById(R.id.alert_hint0_txt)).getText().toString());
		tapText(dialog(DialogAlert.class), "立即更新");
		MyCarInfoT info = next(myCar, MyCarInfoT.class);
		((TextView) info.findViewById(R.id.city_txt)).setText("上海");
		((TextView) info.findViewById(R.id.car_no_perfix_txt)).setText("沪");
		((EditText) info.findViewById(R.id.car_no_et)).setText("B54321");
		((EditText) info.findViewById(R.id.engine_no_et)).setText("E5");
		tap(info, R.id.navi_right_layout);
		// No alert is tapped this time: the car already has dates, and the save goes straight to
		// the toast.
		assertEquals("保存成功", toast());
		back(myCar, info);
		// The plate shows joined from prefix and typed part after MyCarT receives the result.
		assertTrue(texts(myCar).toString(), texts(myCar).contains("沪B54321"));
	}

	@Test
	public void cancellingTheRateDialogEndsItAndKeepsTheCarInfoUnsaved() throws Exception {
		seedUser();
		// These flag values make the rating dialog show on launch; dialog() fails if it does not.
		App.gRateChecked = false;
		App.gRateCheckTimeFlag = 8;
		MyCarT myCar = launch(MyCarT.class, new Intent());
		dialog(DialogRate.class).findViewById(R.id.cancel_btn).performClick();
		// Cancelling records the rating as checked.
		assertTrue(App.gRateChecked);

		// Reset so MyCarInfoT shows the dialog as well.
		App.gRateChecked = false;
		App.gRateCheckTimeFlag = 8;
		MyCarInfoT info = launch(MyCarInfoT.class, new Intent());
		dialog(DialogRate.class).findViewById(R.id.cancel_btn).performClick();
		assertFalse(info.isFinishing());
		// Cancelling there does not finish the form or trigger the save's success toast.
		assertFalse("保存成功".equals(toast()));
	}
}
