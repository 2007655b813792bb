/*
 * Checks the rate prompt. Each call to App's onCreate adds one to the start count in
 * SP_3_RATED_TIME_FLAG. Only IndexT, never SplashT, shows DialogRate once the count reaches 8 and
 * SP_3_RATED is unset. restart stands for a new process start, and rateDialogOn resets
 * ShadowDialog so that only a dialog from the newly built screen counts. Rating or feedback sets
 * SP_3_RATED and ends the prompts; later sets the count back to 0, so eight more starts are
 * needed.
 */
package com.syrovel.chevy.home;

import static com.syrovel.chevy.home.HomeTest.classOf;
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
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.SplashT;
import com.syrovel.chevy.t.dialog.DialogRate;
import com.syrovel.chevy.t.sub.FeedBackT;

import stubs.server.BackendStub;

/** The rate prompt: after 8 starts of the app, rate, feedback or later. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	/** The app's process starts again. */
	private static void restart() {
		App.INSTANCE.onCreate();
	}

	private static Dialog rateDialogOn(Class<? extends android.app.Activity> screen) {
		ShadowDialog.reset();
		Robolectric.buildActivity(screen, new Intent()).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns the dialog only when it is a showing DialogRate, so null means no prompt.
		return d instanceof DialogRate && d.isShowing() ? d : null;
	}

	@Test
	public void eighthStartAsksForARatingAndRateOpensTheMarket() {
		// With 7 stored, one restart makes the count 8.
		App.setSp("SP_3_RATED_TIME_FLAG", 7L);
		restart();
		Dialog rate = rateDialogOn(IndexT.class);
		rate.findViewById(R.id.rate_btn).performClick();
		Intent market = shadowOf(App.INSTANCE).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.syrovel.chevy", market.getDataString());
		assertTrue(App.getSp("SP_3_RATED"));
		// rated: never asked again
		App.setSp("SP_3_RATED_TIME_FLAG", 20L);
		restart();
		assertNull(rateDialogOn(IndexT.class));
	}

	@Test
	public void startsAreCountedAndLaterAsksAgainAfterEightMore() {
		App.setSp("SP_3_RATED_TIME_FLAG", 6L);
		// gRateChecked is cleared so that this session may still ask.
		App.gRateChecked = false;
		restart();
		// The restart counted 6 up to 7, one short of asking.
		assertEquals(7, App.getSp("SP_3_RATED_TIME_FLAG", 0));
		assertNull(rateDialogOn(IndexT.class));
		// This start makes the count 8, but the splash must not ask; the IndexT after it does.
		restart();
		assertNull("the splash never asks", rateDialogOn(SplashT.class));
		Dialog rate = rateDialogOn(IndexT.class);
		rate.findViewById(R.id.cancel_btn).performClick();
		assertFalse(rate.isShowing());
		// Later sets the count to 0 and leaves the app unrated.
		assertEquals(0, App.getSp("SP_3_RATED_TIME_FLAG", 0));
		assertFalse(App.getSp("SP_3_RATED"));
		assertNull("not again this session", rateDialogOn(IndexT.class));
		// Eight restarts bring the count from 0 back to 8.
		for (int i = 0; i < 8; i++)
			restart();
		rateDialogOn(IndexT.class).findViewById(R.id.feedback_btn).performClick();
		assertEquals(FeedBackT.class, classOf(shadowOf(App.INSTANCE).getNextStartedActivity()));
		assertTrue(App.getSp("SP_3_RATED"));
	}
}
