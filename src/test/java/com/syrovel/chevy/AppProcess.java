/*
 * A JUnit rule that brackets each test. before() starts the backend, registers this object for the
 * Application's activity callbacks and lets the start-up fetches finish. The callbacks track which
 * screens are resumed and keep every RegT created. after() pauses the screens still resumed,
 * cancels the RegT countdowns, lets background work end, shuts the image loader and writes the
 * static fields back. JUnit builds a new test-class instance, and so a new rule, for each test
 * method, so both collections hold only the current test's screens.
 */
package com.syrovel.chevy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amap.api.location.LocationManagerProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrovel.chevy.core.JPushHandler;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.mode.LocationMode;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.user.RegT;

import stubs.server.BackendStub;
import stubs.server.Host;

/**
 * Ends the app's process after each test, so that the next test starts as a new process does:
 * Robolectric makes a new App for each test but keeps the threads and static fields of the last.
 * Each test class holds one: {@code @Rule public final AppProcess process = new AppProcess();}
 */
public final class AppProcess extends ExternalResource implements Application.ActivityLifecycleCallbacks {

	/** The test's screens that are resumed. */
	private final Set<Activity> resumed = new LinkedHashSet<Activity>();
	/**
	 * Kept even after a screen is destroyed, because after() reads each one's timer field.
	 */
	private final List<RegT> regs = new ArrayList<RegT>();

	@Override
	protected void before() {
		// the app calls the stand-in of this test's sandbox (another graphics mode makes another)
		BackendStub.start();
		// Registered on this test's Application, so every screen the test starts reports to this
		// object.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(this);
		// the App's start-up fetches (99: cities and dealers, ...) end first, as on a device, where
		// the splash screen takes seconds; else one could overwrite what the test fetches itself
		Host.idle(0);
	}

	@Override
	protected void after() {
		// the screens still shown go to the background, which stops their ad rotation (AdsT's timer)
		for (Activity shown : new ArrayList<Activity>(resumed))
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(shown);
		// and RegT's countdown, which runs on until its screen is destroyed
		for (RegT reg : regs) {
			// Null when the countdown never started, so the null check is needed before
			// cancelling.
			Timer countdown = (Timer) get(RegT.class, reg, "timer");
			if (countdown != null)
				countdown.cancel();
		}
		// the background work still running (SimpleOperation, loopj, downloads) ends
		Host.idle(0);
		// The ImageLoader singleton is static and outlives the test's Application, so it is shut
		// here along with the fields below.
		ImageLoader.getInstance().destroy();
		// the static fields as a new process has them
		App.gAllDealer = null;
		App.gAllCity = null;
		App.gAds = null;
		App.gDatas = new HashMap<>();
		App.gCity = null;
		App.gLocation = new LocationMode();
		App.baoxianDueAlerted = false;
		App.gHaveUnreadQuan = false;
		App.tmcStart = false;
		ReceiverHandler.handler = null;
		JPushHandler.handler = null;
		set(App.class, "naviasstmanager", null);
		set(IndexT.class, "datasFetched", false);
		set(IndexT.class, "gifAdShowed", false);
		// the location stand-in: no fix, and none of the old process's listeners
		LocationManagerProxy.setFix(null);
		((List<?>) get(LocationManagerProxy.class, null, "listeners")).clear();
	}

	/**
	 * The LinkedHashSet keeps screens in the order they resumed, and a screen resumed twice
	 * appears once. after() pauses them in that order.
	 */
	public void onActivityResumed(Activity activity) {
		resumed.add(activity);
	}

	public void onActivityPaused(Activity activity) {
		resumed.remove(activity);
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// Only RegT screens are kept; no other screen needs a timer cancelled.
		if (activity instanceof RegT)
			regs.add((RegT) activity);
	}

	/**
	 * Required by the interface; these callbacks need no work here.
	 */
	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Reads a field declared on owner itself, not inherited, from the instance of, or from the
	 * class when of is null. Any reflection failure becomes an IllegalStateException, so a renamed
	 * or removed field fails the teardown loudly.
	 */
	private static Object get(Class<?> owner, Object of, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(of);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only for static fields: the value is written with a null target.
	 */
	private static void set(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
