/*
 * Helpers the car tests import statically. They create and log in users on the backend through
 * HttpService, storing the user as the app reads it (App.setUserInfo). They also drive Robolectric
 * screens: launch builds one, next launches the intent a screen started, and back delivers a
 * finished child's result. Every action ends in Host.idle, so the next assertion sees the screen
 * after its fetches answered. The tap and find helpers walk the view tree by visible text.
 */
package com.syrovel.chevy.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;

import stubs.server.BackendStub;
import stubs.server.Host;

/**
 * What the car tests share: a person of their own on the backend stand-in, logged in as LoginT
 * stores it, and the steps a device takes between screens (start the screen another one started,
 * hand its result back).
 */
final class CarRun {

	static void backend() {
		BackendStub.start();
	}

	/** The seed user (a car with plate, dates and bookings), logged in. */
	static JSONObject seedUser() throws Exception {
		return login("13800138000", "123456");
	}

	/** A new user of the stand-in, logged in, with a bound car (no plate, no dates) or none. */
	static JSONObject newUser(boolean withCar) throws Exception {
		// The last 8 digits of nanoTime, zero-padded, follow the 3-digit prefix. Each call gets a
		// number not yet registered, which getMobileValid must accept before reg.
		String mobile = String.format("137%08d", System.nanoTime() % 100000000L);
		assertTrue(HttpService.getMobileValid(mobile).isSuccess());
		JSONObject reg = new JSONObject().put("mobile", mobile).put("fullName", "李四").put("password", "pw1234")
				.put("sex", 0).put("city", "上海").put("dealerid", "SH002");
		assertTrue(HttpService.reg(reg).isSuccess());
		JSONObject user = login(mobile, "pw1234");
		if (withCar) {
			// The one-argument addCar binds by frame number only, so this car has no plate or
			// dates.
			HttpResult car = HttpService.addCar(frameNumber());
			assertTrue(car.returnMsg, car.isSuccess());
			// The payload is JSON text, parsed into an object before it is stored under mycar.
			App.setUserInfo(user.put("mycar", AppUtil.toJsonObject((String) car.payload)));
		}
		return user;
	}

	static String frameNumber() {
		// 12 zero-padded digits from nanoTime, so two cars made in one run differ.
		return String.format("LSGPC%012d", System.nanoTime() % 1000000000000L);
	}

	private static JSONObject login(String mobile, String password) throws Exception {
		// The dealer fetch gets up to 2000 ms before the login call.
		App.tryFetchDatas(102); // the dealers, as IndexT fetches them on the way to any screen here
		Host.idle(2000);
		HttpResult login = HttpService.login(mobile, password);
		assertTrue(login.returnMsg, login.isSuccess());
		App.setUserInfo(login.payload);
		// Returns the user as App hands it back, which is exactly what the screens read.
		return App.getUserInfo();
	}

	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() runs create, start, resume and makes the screen visible. The idle then lets
		// fetches started there answer.
		T t = Robolectric.buildActivity(cls, intent).setup().get();
		Host.idle(1500);
		return t;
	}

	/** The screen that from started last, which must be of class cls, brought up as a device does. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Robolectric's getNextStartedActivity removes the intent from its queue, so the next call
		// sees the one started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Launched with the same intent, so its extras reach the new screen.
		return launch(cls, intent);
	}

	/** Hands the finished child's result back to from, as the activity manager does. */
	static void back(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own intent is passed as the request, so the shadow can match it to the
		// request code from startActivityForResult.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.idle(1500);
	}

	static void tap(Activity t, int id) {
		View v = t.findViewById(id);
		// performClick returns false when no click listener is set, so a tap on an inert view
		// fails here. An id missing from the layout gives a NullPointerException instead.
		assertTrue(v.performClick());
		Host.idle(1500);
	}

	/** Taps the view that shows text: the nearest clickable view around it, or its list row. */
	static void tapText(View root, String text) {
		View v = find(root, text);
		assertNotNull("no " + text + " in " + Host.texts(root), v);
		// Climbs from the text view until it reaches a clickable view or a row whose parent is an
		// AdapterView. List rows are clicked through the list, not by themselves.
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (v.isClickable()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			// Clicks the item with the row's own position and id, as the list does for a touch.
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		Host.idle(1500);
	}

	private static View find(View v, String text) {
		// Skips INVISIBLE and GONE views with their whole subtrees, so hidden text is never
		// tapped.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Text must match exactly after trimming; the first match in depth-first child order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static View popup() {
		// The content of the last popup window shown in the Application, such as the plate-prefix
		// and date pickers.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The content of the dialog of class cls shown last. */
	static View dialog(Class<? extends Dialog> cls) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dismissed dialogs, so an older dialog of the same class
		// is not returned.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (cls.isInstance(shown.get(i)) && shown.get(i).isShowing())
				return shown.get(i).getWindow().getDecorView();
		throw new AssertionError("no " + cls.getSimpleName() + " shows");
	}

	static List<String> texts(Activity t) {
		return Host.texts(t.getWindow().getDecorView());
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
