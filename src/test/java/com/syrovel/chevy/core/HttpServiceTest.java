package com.syrovel.chevy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syrovel.chevy.AppProcess;

import stubs.server.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class HttpServiceTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void startBackend() {
		BackendStub.start();
	}

	@Test
	public void registeredUserLogsInWithItsPasswordOnly() throws Exception {
		String digits = String.format("%08d", System.nanoTime() % 100000000L);
		String mobile = "139" + digits;

		HttpResult code = HttpService.getMobileValid(mobile);
		assertTrue(code.returnMsg, code.isSuccess());
		JSONObject user = new JSONObject().put("mobile", mobile).put("fullName", "测试").put("password", "secret1")
				.put("sex", 1).put("city", "上海").put("dealerid", "SH001");
		HttpResult reg = HttpService.reg(user);
		assertTrue(reg.returnMsg, reg.isSuccess());

		HttpResult login = HttpService.login(mobile, "secret1");
		assertTrue(login.returnMsg, login.isSuccess());
		JSONObject info = new JSONObject((String) login.payload);
		assertEquals(mobile, info.getString("mobile"));
		assertEquals("女", info.getString("sex"));
		assertTrue(info.getInt("userid") > 0);

		HttpResult wrong = HttpService.login(mobile, "secret2");
		assertFalse(wrong.isSuccess());
		assertEquals("用户名不存在或密码错误", wrong.returnMsg);
		assertFalse(HttpService.login("137" + digits, "secret1").isSuccess());
	}
}
