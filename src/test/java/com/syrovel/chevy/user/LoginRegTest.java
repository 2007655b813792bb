/*
 * Robolectric tests for login, registration, the forgotten-password text and the password change,
 * using the backend stub for SMS codes and stored accounts. typedLogin starts the login screen,
 * fills both fields and presses confirm, and the tests then read the toast, the finishing state
 * and App's user info. Registration moves across several screens whose results are passed back by
 * Users.answer, so the Intents that started them are kept for that call. passwordRules checks
 * AppService.passwordValid directly, without a screen.
 */
package com.syrovel.chevy.user;

import static com.syrovel.chevy.user.Users.answer;
import static com.syrovel.chevy.user.Users.row;
import static com.syrovel.chevy.user.Users.start;
import static com.syrovel.chevy.user.Users.texts;
import static com.syrovel.chevy.user.Users.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.t.sub.SetT;
import com.syrovel.chevy.t.user.BindRegHintT;
import com.syrovel.chevy.t.user.ForgotPwdT;
import com.syrovel.chevy.t.user.LoginT;
import com.syrovel.chevy.t.user.RegPrivacyT;
import com.syrovel.chevy.t.user.RegT;
import com.syrovel.chevy.t.user.ResetPwdT;
import com.syrovel.chevy.t.user.UserEditT;

import stubs.server.BackendStub;

/** Login, registration, forgotten and changed password. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	/**
	 * Returns the screen so callers can check whether it finished; toastAfter presses the button
	 * and waits for the toast that follows.
	 */
	private static LoginT typedLogin(Intent intent, String mobile, String password) {
		LoginT login = start(LoginT.class, intent);
		type(login, R.id.login_username_edit, mobile);
		type(login, R.id.login_password_edit, password);
		Users.toastAfter(login.findViewById(R.id.btn_confrim_login));
		return login;
	}

	@Test
	public void loginFromTheMenuGoesOnToSettings() {
		IndexT index = Robolectric.buildActivity(IndexT.class).setup().get();
		// Request code 101; once the login's result is passed back with answer, the home screen
		// goes on to settings.
		index.open(LoginT.class, 101);
		Intent asked = shadowOf(index).getNextStartedActivity();
		LoginT login = typedLogin(asked, "13800138000", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(App.isLogin());
		assertEquals("13800138000", App.getUserInfo().optString("mobile"));
		answer(index, asked, login);
		assertEquals(SetT.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksItsFieldsAndTheServersAnswer() {
		// An empty password gets its own message; a wrong one gets the server's message, and the
		// screen stays open and logged out.
		LoginT login = typedLogin(new Intent(), "13800138000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login = typedLogin(new Intent(), "13800138000", "654321");
		assertEquals("用户名不存在或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(App.isLogin());
	}

	@Test
	public void registerWithCodeCharterCityAndDealer() {
		BindRegHintT hint = start(BindRegHintT.class, new Intent());
		hint.findViewById(R.id.btn_reg).performClick();
		RegT reg = start(RegT.class, shadowOf(hint).getNextStartedActivity());
		// A fresh number per run: nanoTime mod 10000 padded to four digits, e.g. 1234 gives
		// 13900001234.
		String mobile = "1390000" + String.format("%04d", System.nanoTime() % 10000);
		type(reg, R.id.reg_mobile_edit, mobile);
		Users.toastAfter(reg.findViewById(R.id.btn_send_code));
		String sms = BackendStub.lastSms(mobile);
		// The code is the last six characters of the text the stub sent.
		type(reg, R.id.reg_verfiy_code_edit, sms.substring(sms.length() - 6));
		reg.findViewById(R.id.privacy_img).performClick();
		assertTrue(texts(start(RegPrivacyT.class, shadowOf(reg).getNextStartedActivity())).contains("会员章程"));
		// Ticks the charter box, without which the next step is not taken.
		reg.findViewById(R.id.privacy_check_img).performClick();
		reg.findViewById(R.id.navi_right_layout).performClick();
		// Kept so that the form's result can be passed back to the registration screen at the end.
		Intent next = shadowOf(reg).getNextStartedActivity();
		UserEditT edit = start(UserEditT.class, next);
		type(edit, R.id.username_edit, "李四");
		type(edit, R.id.password_edit, Users.PASSWORD);
		type(edit, R.id.password_agin_edit, Users.PASSWORD);
		edit.findViewById(R.id.girl_layout).performClick();

		edit.findViewById(R.id.city_txt).performClick();
		Intent cityAsked = shadowOf(edit).getNextStartedActivity();
		CityLT city = start(CityLT.class, cityAsked);
		// The city list fills after it shows; more than one row means it has loaded.
		Users.until(() -> ((ListView) city.findViewById(R.id.listview)).getAdapter().getCount() > 1);
		row((ListView) city.findViewById(R.id.listview), "上海").findViewById(R.id.city_layout).performClick();
		answer(edit, cityAsked, city);
		edit.findViewById(R.id.dealer_txt).performClick();
		Intent dealerAsked = shadowOf(edit).getNextStartedActivity();
		DealerPickT dealer = start(DealerPickT.class, dealerAsked);
		ListView dealers = (ListView) dealer.findViewById(R.id.listview);
		// populateItems lays out the rows so that a click on position 0 reaches a real row.
		shadowOf(dealers).populateItems();
		shadowOf(dealers).performItemClick(0);
		answer(edit, dealerAsked, dealer);
		assertTrue(texts(edit).contains("上海, 浦东服务站"));

		assertEquals("注册成功", Users.toastAfter(edit.findViewById(R.id.btn_ok)));
		answer(reg, next, edit);
		assertTrue(reg.isFinishing());
		// Logging in with the new account loads its profile from the server, which proves gender
		// and city were stored.
		typedLogin(new Intent(), mobile, Users.PASSWORD);
		assertEquals("女", App.getUserInfo().optString("sex"));
		assertEquals("上海", App.getUserInfo().optString("city"));
	}

	@Test
	public void registrationRefusesATakenNumberAndAWrongCode() {
		RegT reg = start(RegT.class, new Intent());
		type(reg, R.id.reg_mobile_edit, "13800138000");
		Users.toastAfter(reg.findViewById(R.id.btn_send_code));
		assertEquals("该号码已注册,请直接登录", ShadowToast.getTextOfLatestToast());
		// A taken number gets a toast and no SMS is sent.
		assertNull(BackendStub.lastSms("13800138000"));

		String mobile = "1390001" + String.format("%04d", System.nanoTime() % 10000);
		type(reg, R.id.reg_mobile_edit, mobile);
		Users.toastAfter(reg.findViewById(R.id.btn_send_code));
		String sms = BackendStub.lastSms(mobile);
		// Picks a code that differs from the one sent, e.g. 111111 when the real one ends in
		// 000000.
		String wrong = sms.endsWith("000000") ? "111111" : "000000";
		type(reg, R.id.reg_verfiy_code_edit, wrong);
		reg.findViewById(R.id.privacy_check_img).performClick();
		reg.findViewById(R.id.navi_right_layout).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code starts no next screen.
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsSentByText() throws Exception {
		String mobile = Users.register("上海", "SH001");
		LoginT login = start(LoginT.class, new Intent());
		login.findViewById(R.id.btn_find_pwd).performClick();
		ForgotPwdT forgot = start(ForgotPwdT.class, shadowOf(login).getNextStartedActivity());
		type(forgot, R.id.forgot_mobile_edit, mobile);
		Users.toastAfter(forgot.findViewById(R.id.btn_confirm));
		assertTrue(forgot.isFinishing());
		// The last six characters of this text work as the login password.
		String sms = BackendStub.lastSms(mobile);
		typedLogin(new Intent(), mobile, sms.substring(sms.length() - 6));
		assertTrue(App.isLogin());
	}

	@Test
	public void passwordChangeUsesTheStoredOldPassword() throws Exception {
		String mobile = Users.register("上海", "SH001");
		typedLogin(new Intent(), mobile, Users.PASSWORD);
		// The screen asks for no old password; the stored one is used.
		ResetPwdT reset = start(ResetPwdT.class, new Intent());
		type(reset, R.id.new_pwd_edit, "new_pass1");
		type(reset, R.id.confirm_pwd_edit, "new_pass2");
		reset.findViewById(R.id.btn_confirm).performClick();
		assertEquals("确认密码与登录密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.confirm_pwd_edit, "new_pass1");
		assertEquals("密码修改成功", Users.toastAfter(reset.findViewById(R.id.btn_confirm)));
		assertTrue(reset.isFinishing());
		assertEquals(mobile, Users.onServer(mobile, "new_pass1").optString("mobile"));
	}

	@Test
	public void passwordRules() {
		assertEquals("密码不能为空", AppService.passwordValid(" "));
		// Length is checked before characters: 7 and 26 characters are both refused.
		assertEquals("密码长度为8-25位", AppService.passwordValid("abc1234"));
		assertEquals("密码长度为8-25位", AppService.passwordValid("abcdefghij1234567890abcdef"));
		assertEquals("密码不可包含特殊字符", AppService.passwordValid("abc 12345"));
		assertEquals("密码不能是纯字母", AppService.passwordValid("abcdefgh"));
		assertEquals("密码不能是纯数字", AppService.passwordValid("12345678"));
		// These symbols pass the special-character check and fail only for having no letter or
		// digit, which is why "abcdefg." below is valid.
		assertEquals("密码必须包含字母或数字", AppService.passwordValid("~&*;,._+"));
		assertNull(AppService.passwordValid("abc12345"));
		assertNull(AppService.passwordValid("abcdefg."));
	}
}
