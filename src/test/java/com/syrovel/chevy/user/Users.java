package com.syrovel.chevy.user;

import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.core.HttpService;

import stubs.server.Host;

/** Test helpers: a fresh account on the stand-in (seed data stays as other tests expect it), screens, rows. */
final class Users {

	static final String PASSWORD = "abc12345";

	/** Registers a new mobile with the stand-in and returns it. */
	static String register(String city, String dealerid) throws Exception {
		String mobile = "135" + String.format("%08d", System.nanoTime() % 100000000L);
		HttpService.getMobileValid(mobile);
		JSONObject user = new JSONObject().put("mobile", mobile).put("fullName", "测试").put("password", PASSWORD)
				.put("sex", 0).put("city", city).put("dealerid", dealerid);
		if (!HttpService.reg(user).isSuccess())
			throw new IllegalStateException("not registered");
		return mobile;
	}

	/** A new account, logged in the way LoginT stores it. */
	static String loggedIn(String city, String dealerid) throws Exception {
		String mobile = register(city, dealerid);
		App.setUserInfo(HttpService.login(mobile, PASSWORD).payload);
		return mobile;
	}

	static JSONObject onServer(String mobile, String password) throws Exception {
		return new JSONObject((String) HttpService.login(mobile, password).payload);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String texts(Activity a) {
		return Host.texts(a.getWindow().getDecorView()).toString();
	}

	/** The shown row of the list whose texts hold the text, or null. */
	static View row(ListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (Host.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** Hands the result the opened screen set back to the screen that asked. */
	static void answer(Activity asker, Intent asked, Activity answered) {
		shadowOf(asker).receiveResult(asked, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
	}
}
