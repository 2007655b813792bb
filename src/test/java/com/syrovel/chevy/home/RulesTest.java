/*
 * Checks under Robolectric how the home screen uses weather stored by date, and how it reports a
 * server it cannot reach. Each case stores four days of weather for the app's city under
 * Constants.LAST_WEATHER_DATAS, builds IndexT, then lets queued work run before reading the
 * weather layout's texts. For the whole test the BackendStub.API_BASE property points at a port
 * with no listener, and it is restored in finally.
 */
package com.syrovel.chevy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.util.DateUtil;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The home screen's weather cache by date, the app with its server unreachable. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		// Started once for the class; the test below swaps the base URL property it reads.
		BackendStub.start();
	}

	/** The home screen with the last weather stored, its first day dated days from today. */
	private static IndexT homeWithStoredWeather(int days) throws Exception {
		JSONArray weather = new JSONArray();
		// Entry i is dated days + i from now and reads 1/(2+i), so only the first entry reads 1/2.
		for (int i = 0; i < 4; i++)
			weather.put(new JSONObject().put("date", DateUtil.formatDate(System.currentTimeMillis() + (days + i) * 86400000L))
					.put("status", "晴天").put("temperature", "1/" + (2 + i)).put("trafficnum", ""));
		// Cleared so the screen has only the stored weather to show.
		App.gDatas.clear();
		App.setSp(Constants.LAST_WEATHER_DATAS, new JSONObject().put(App.getGCity(), weather).toString());
		IndexT home = Robolectric.buildActivity(IndexT.class, new Intent()).setup().get();
		Host.idle(1500);
		return home;
	}

	@Test
	public void unreachableServerKeepsTodaysWeatherAndSaysItTimedOut() throws Exception {
		String base = System.getProperty(BackendStub.API_BASE);
		// Binding port 0 takes a free port, and closing it leaves that port with no listener, so
		// every request fails to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty(BackendStub.API_BASE, "http://127.0.0.1:" + closed.getLocalPort() + "/api/v30/");
		try {
			// yesterday's weather is not shown as today's
			IndexT home = homeWithStoredWeather(-1);
			// With days = -1 the 1/2 entry is dated yesterday and today's entry reads 1/3, so 晴天
			// 1/2℃ must be absent; with days = 0 it is today's.
			assertFalse(Host.texts(home.weatherLayout).toString(), Host.texts(home.weatherLayout).contains("晴天 1/2℃"));
			home = homeWithStoredWeather(0);
			assertTrue(Host.texts(home.weatherLayout).toString(), Host.texts(home.weatherLayout).contains("晴天 1/2℃"));

			// an ad tap that needs the server: the timeout is told, not an empty text
			home.adTapHandle(new JSONObject().put("redirecturl", "zx/detail/1"), false);
			// Polls up to 100 times at 100 ms, because the failing request finishes in the
			// background.
			for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++)
				Host.idle(100);
			assertEquals(HttpResult.TIMEOUT_TEXT, ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored even when an assertion fails, so later tests reach the stub again.
			System.setProperty(BackendStub.API_BASE, base);
		}
	}
}
