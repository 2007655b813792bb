/*
 * Drives the app's start through Host, which launches from the launcher, records each screen that
 * opens in screens, and returns the one left in front. The intro flag is set first in both tests
 * so the start skips the intro. The expected weather comes from HttpService.getWeather for
 * App.getGCity, so the assertion follows whatever the stub backend returns. The second test
 * removes the stored ad so the splash opens the home screen directly, then marks messages read and
 * refetches.
 */
package com.syrovel.chevy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.t.LoadingAdT;
import com.syrovel.chevy.t.SplashT;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The start: launcher → SplashT → (LoadingAdT) → IndexT with the city's weather. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void laterStartReachesHomeWithTheWeatherOfTheAppsCity() throws Exception {
		App.setSp("SP_INTRO_SHOWED_V3", true);
		Host host = new Host();
		// Allows 12000 ms for the chain of screens to settle.
		Activity home = host.launch(12000);

		assertTrue(home instanceof IndexT);
		assertTrue(host.screens.get(0) instanceof SplashT);
		assertTrue(host.screens.get(1) instanceof LoadingAdT);
		// The first element of the weather array is today's entry.
		JSONObject today = AppUtil.toJsonArray((String) HttpService.getWeather(App.getGCity()).payload).getJSONObject(0);
		List<String> texts = Host.texts(home.getWindow().getDecorView());
		// temperature is split on '/', and its second part is also shown on its own, for example
		// 1/2 gives 2℃.
		String[] t = today.getString("temperature").split("/");
		assertTrue(texts.toString(), texts.contains(today.getString("status") + " " + today.getString("temperature") + "℃"));
		assertTrue(texts.toString(), texts.contains(t[1] + "℃"));
		assertEquals("上海", App.getGCity());

	}

	@Test
	public void homeStillGetsTheAppsMessagesAfterTheSplashIsGone() {
		App.setSp("SP_INTRO_SHOWED_V3", true);
		// Waits up to 500 × 100 ms for SP_AD_DATE to become non-zero before the ad data is cleared
		// below.
		for (int i = 0; i < 500 && App.getSp("SP_AD_DATE", 0) == 0; i++)
			Host.idle(100);
		// no loading ad: the splash opens the home screen itself
		App.gAds = null;
		App.removeSp("SP_AD_V3");
		Host host = new Host();
		Activity home = host.launch(5000);
		// Exactly SplashT and IndexT, with no LoadingAdT between them.
		assertEquals(2, host.screens.size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.index_msg_unread_img).getVisibility());

		// all read, then the push tasks fetched again: 18 (unread changed) reaches the home screen
		MsgService.markRead(Constants.SP_MSG_TYPE_SYS_UNREADIDS);
		App.tryFetchDatas(104);
		// Gives the refetch and the unread change time to reach the screen before the icon is
		// checked.
		host.run(1000);
		assertEquals(View.GONE, home.findViewById(R.id.index_msg_unread_img).getVisibility());
	}
}
