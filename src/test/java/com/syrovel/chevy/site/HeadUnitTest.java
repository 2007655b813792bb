/*
 * Covers a route screen's destination going to a head unit over Wi-Fi or Bluetooth, the Wi-Fi
 * link's life with and without heartbeats, the map-centre message's scale, the head unit's state
 * broadcasts and the traffic check request. A HeadUnitStub plays the head unit over a local
 * socket. Robolectric does not run started services, so step() advances time and hands each Wi-Fi
 * command the app starts to the WifiRemoteService built in the first test. The service field must
 * be set before step() meets such a command. Waits are loops of steps with upper bounds, so a
 * missing event fails an assertion instead of hanging.
 */
package com.syrovel.chevy.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.API.NaviProtcolAPI;
import com.solritro.TMC.TMC;
import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.wifi.Constants;
import com.solritro.wifi.WifiRemoteService;
import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.site.navi.NaviDeviceLT;
import com.syrovel.chevy.t.site.navi.NaviDeviceOKT;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.site.navi.NaviWiFiT;

import stubs.server.BackendStub;
import stubs.server.HeadUnitStub;
import stubs.server.Host;

/** The destination sent to the car's head unit over Wi-Fi, and the head unit's messages. */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/**
	 * Set only in the Wi-Fi test, before its first step(); step() forwards Wi-Fi commands to it.
	 */
	private ServiceController<WifiRemoteService> service;

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void destinationPickedReachesHeadUnitAndLinkDropsWithoutHeartbeat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fixed current position for the route screen to start from.
		LocationManagerProxy.setFix(new AMapLocation(31.2304, 121.4737, "上海市", "上海", "黄浦区", "人民大道"));
		// as NaviAimInputResultT opens the route screen for a found place
		ArrayList<PoiItem> datas = new ArrayList<PoiItem>();
		// LatLonPoint takes latitude first. The command checked later lists longitude, then
		// latitude, then 1.
		datas.add(new PoiItem("SH008", new LatLonPoint(31.240180, 121.490320), "外滩", "黄浦区中山东一路"));
		Intent open = new Intent(app, NaviStartT.class).putExtra("datas", datas).putExtra("keyword", "外滩");
		ActivityController<NaviStartT> start = Robolectric.buildActivity(NaviStartT.class, open).setup();
		Host.idle(300);
		start.get().findViewById(R.id.poi_navi_layout).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_navi_xinke).performClick();
		pop.getContentView().findViewById(R.id.btn_navi_wifi).performClick();
		Intent wifi = shadowOf(start.get()).getNextStartedActivity();
		assertEquals(NaviWiFiT.class.getName(), wifi.getComponent().getClassName());

		// the device runs the service the app starts and binds
		service = Robolectric.buildService(WifiRemoteService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiRemoteService.class),
				service.get().onBind(null));
		// Pause before the Wi-Fi screen is built and stop after it, the order Android uses when a
		// new activity covers the old one.
		start.pause();
		ActivityController<NaviWiFiT> wifiT = Robolectric.buildActivity(NaviWiFiT.class, wifi).setup();
		start.stop();
		assertTrue(Host.texts(wifiT.get().getWindow().getDecorView()).contains("正在等待导航仪连接"));

		HeadUnitStub unit = HeadUnitStub.start();
		Intent ok = null;
		// Up to 100 steps of at least 100 ms of real time each, until the Wi-Fi screen opens the
		// confirmation page.
		for (int i = 0; i < 100 && ok == null; i++) {
			step();
			ok = shadowOf(wifiT.get()).getNextStartedActivity();
		}
		assertNotNull("destination never sent", ok);
		assertEquals(NaviDeviceOKT.class.getName(), ok.getComponent().getClassName());
		// The command may reach the head unit after the screen has changed, so up to 20 more steps
		// are allowed.
		for (int i = 0; i < 20 && unit.commands().isEmpty(); i++) {
			step();
		}
		// Longitude 121.490320, then latitude 31.240180, each with the six decimals of the picked
		// point, followed by 1.
		assertEquals(Arrays.asList("<kml><P>121.490320,31.240180,1</P></kml>"), unit.commands());
		assertEquals("目的地发送成功！", ShadowToast.getTextOfLatestToast());

		// the confirmation page: the Wi-Fi link stops while the screen is away, OK closes both
		wifiT.pause();
		ActivityController<NaviDeviceOKT> okT = Robolectric.buildActivity(NaviDeviceOKT.class, ok).setup();
		for (int i = 0; i < 40 && !unit.closed(); i++) {
			step();
		}
		assertTrue(unit.closed());
		okT.get().findViewById(R.id.btn_navi_device_ok).performClick();
		assertTrue(okT.get().isFinishing());
		// The confirmation page's result is delivered by hand with code 200, and it finishes the
		// Wi-Fi screen.
		shadowOf(wifiT.get()).receiveResult(ok, 200, null);
		assertTrue(wifiT.get().isFinishing());

		// a head unit that hangs: after its heartbeat stops, the phone drops it and listens again
		App.getShareNaviAsstManager().StartWiFiService();
		HeadUnitStub hung = HeadUnitStub.start();
		for (int i = 0; i < 60 && !App.getShareNaviAsstManager().GetWifiConnected(); i++) {
			step();
		}
		assertTrue(hung.connected());
		// its first heartbeat went out on connecting
		step();
		// The stub stops answering heartbeats, and the phone must close this link within 200
		// steps.
		hung.heartbeat(false);
		for (int i = 0; i < 200 && !hung.closed(); i++) {
			step();
		}
		assertTrue("link kept without heartbeat", hung.closed());
		assertFalse(App.getShareNaviAsstManager().GetWifiConnected());
		// After a dropped link, the phone must accept a new head unit.
		HeadUnitStub next = HeadUnitStub.start();
		for (int i = 0; i < 60 && !App.getShareNaviAsstManager().GetWifiConnected(); i++) {
			step();
		}
		assertTrue(next.connected());

		// a head unit that leaves is seen gone at once, and the next one, whose heartbeat comes with line
		// breaks in it, is served and seen gone too when it leaves
		long left = System.currentTimeMillis();
		next.close();
		while (App.getShareNaviAsstManager().GetWifiConnected() && System.currentTimeMillis() - left < 10000) {
			Thread.sleep(50);
		}
		assertTrue("closed link noticed late", System.currentTimeMillis() - left < 3000);
		listenAgain();
		Socket pretty = null;
		// The raw socket is retried on ConnectException until the phone's listener is up again.
		for (int i = 0; i < 60 && pretty == null; i++) {
			try {
				pretty = new Socket(InetAddress.getLoopbackAddress(), HeadUnitStub.PORT);
			} catch (ConnectException e) {
				step();
			}
		}
		// A heartbeat spread over several lines with indentation. The link counts as connected
		// only once this is parsed.
		pretty.getOutputStream().write("<kml>\n  <H></H>\n</kml>\n".getBytes("UTF-8"));
		for (int i = 0; i < 60 && !App.getShareNaviAsstManager().GetWifiConnected(); i++) {
			step();
		}
		assertTrue(App.getShareNaviAsstManager().GetWifiConnected());
		// One more step lets the heartbeat be handled before the socket closes.
		step();
		pretty.close();
		for (int i = 0; i < 20 && App.getShareNaviAsstManager().GetWifiConnected(); i++) {
			step();
		}
		listenAgain();
		HeadUnitStub last = HeadUnitStub.start();
		for (int i = 0; i < 60 && !App.getShareNaviAsstManager().GetWifiConnected(); i++) {
			step();
		}
		assertTrue(last.connected());
		// Stopping the Wi-Fi service must close the active head unit's socket.
		App.getShareNaviAsstManager().StopWiFiService();
		for (int i = 0; i < 40 && !last.closed(); i++) {
			step();
		}
		assertTrue(last.closed());
	}

	@Test
	public void bluetoothRouteSendsThePlaceToThePickedDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android needs BLUETOOTH_CONNECT to read bonded devices and their names.
		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(car).setName("CarNavi");
		// The bonded set is what the device list shows, one row with the name and the address on
		// two lines.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(car)));
		ArrayList<PoiItem> datas = new ArrayList<PoiItem>();
		datas.add(new PoiItem("SH008", new LatLonPoint(31.240180, 121.490320), "外滩", "黄浦区中山东一路"));
		NaviStartT start = Robolectric.buildActivity(NaviStartT.class, new Intent(app, NaviStartT.class).putExtra("datas", datas))
				.setup().get();
		start.findViewById(R.id.poi_navi_layout).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_navi_xinke).performClick();
		pop.getContentView().findViewById(R.id.btn_navi_bt).performClick();
		Intent list = shadowOf(start).getNextStartedActivity();
		assertEquals(NaviDeviceLT.class.getName(), list.getComponent().getClassName());
		NaviDeviceLT devices = Robolectric.buildActivity(NaviDeviceLT.class, list).setup().get();
		Host.idle(300);
		assertTrue(Host.texts(devices.getWindow().getDecorView()).contains("CarNavi\n00:11:22:33:44:55"));
		// the device's serial-port socket (Robolectric hands out one for all devices)
		BluetoothSocket socket = car.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		((ListView) devices.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Host.idle(300);
		Intent ok = shadowOf(devices).getNextStartedActivity();
		assertEquals(NaviDeviceOKT.class.getName(), ok.getComponent().getClassName());
		// Reads exactly the bytes the app wrote into the shared socket's output.
		byte[] sent = new byte[shadowOf(socket).getOutputStreamSink().available()];
		shadowOf(socket).getOutputStreamSink().read(sent);
		assertEquals("<kml><P>121.490320,31.240180,1</P></kml>", new String(sent, "UTF-8"));
		shadowOf(devices).receiveResult(ok, 200, null);
		assertTrue(devices.isFinishing());

		// a device whose connection fails: no confirmation page
		NaviDeviceLT again = Robolectric.buildActivity(NaviDeviceLT.class, list).setup().get();
		// Closing the one shared socket makes the app's next send fail, and the assertions expect
		// a failure toast and no confirmation page.
		socket.close();
		((ListView) again.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Host.idle(300);
		assertEquals("目的地发送失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** Lets 0.1 s pass, the device handing the app's service commands to the running service. */
	private void step() throws InterruptedException {
		Host.idle(100);
		Thread.sleep(100);
		ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent each; (each = shadow.getNextStartedService()) != null;) {
			if (each.hasExtra(Constants.WIFI_SERVICE)) {
				service.get().onStartCommand(each, 0, 0);
			}
		}
	}

	/** Lets the phone's listener from before a dropped link end (at its 2 s accept timeout). */
	private void listenAgain() throws InterruptedException {
		for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 2500;) {
			step();
		}
	}

	@Test
	public void mapCentreScaleFollowsTheMapLevel() {
		NaviProtcolAPI api = new NaviProtcolAPI();
		// GeoPoint takes microdegrees: 31230416 is 31.230416 and 121473704 is 121.473704, printed
		// longitude first.
		GeoPoint centre = new GeoPoint(31230416, 121473704);
		assertEquals("<kml><L>121.473704,31.230416,9</L></kml>", api.GetMapCenterResult(centre, 3));
		// map level 3..20 (metres per level) to the head unit's scale 0..9; other levels count as 500 m
		int[] scale = { 9, 9, 8, 8, 7, 7, 6, 6, 5, 5, 4, 3, 2, 1, 0, 0, 0, 0 };
		for (int level = 3; level <= 20; level++) {
			assertTrue("level " + level, api.GetMapCenterResult(centre, level).endsWith("," + scale[level - 3] + "</L></kml>"));
		}
		// Levels 2 and 21 fall outside 3..20 and give 3, the same scale as level 14.
		assertTrue(api.GetMapCenterResult(centre, 2).endsWith(",3</L></kml>"));
		assertTrue(api.GetMapCenterResult(centre, 21).endsWith(",3</L></kml>"));
	}

	@Test
	public void headUnitBroadcastsShowTheirStates() {
		Application app = RuntimeEnvironment.getApplication();
		// Each row is type, state and the expected toast. State 0 expects null, meaning no toast;
		// reset before each row makes that checkable.
		String[][] bt = { { "1", "3", "连接成功" }, { "1", "2", "正在连接" }, { "1", "0", null } };
		for (String[] each : bt) {
			ShadowToast.reset();
			app.sendBroadcast(new Intent("com.shincogps.action.BT").putExtra("type", Integer.parseInt(each[0]))
					.putExtra("state", Integer.parseInt(each[1])));
			Host.idle(100);
			assertEquals(each[2], ShadowToast.getTextOfLatestToast());
		}
		app.sendBroadcast(new Intent("com.shincogps.action.BT").putExtra("type", 5).putExtra("msg", "导航仪已配对"));
		Host.idle(100);
		assertEquals("导航仪已配对", ShadowToast.getTextOfLatestToast());

		// Set first so the TMC broadcasts can be seen to keep it (check results) or clear it
		// (handler_type 2).
		App.tmcStart = true;
		app.sendBroadcast(new Intent("com.shincogps.action.TMC").putExtra("handler_type", 1).putExtra("check_state", 101));
		Host.idle(100);
		assertEquals("TMC检查成功", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent("com.shincogps.action.TMC").putExtra("handler_type", 1).putExtra("check_state", 102));
		Host.idle(100);
		assertEquals("TMC检查失败", ShadowToast.getTextOfLatestToast());
		assertTrue(App.tmcStart);
		app.sendBroadcast(new Intent("com.shincogps.action.TMC").putExtra("handler_type", 2));
		Host.idle(100);
		assertEquals("TMC连接失败", ShadowToast.getTextOfLatestToast());
		assertFalse(App.tmcStart);
	}

	@Test
	public void trafficCheckAsksTheCheckAddress() {
		// One-element arrays let the anonymous handler write results. A status of 0 means no
		// callback has run yet.
		final String[] answer = new String[1];
		final int[] status = new int[1];
		new TMC(RuntimeEnvironment.getApplication(), new GeoPoint(31230416, 121473701)).Tmc_Check("PM100", "SN42",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int code, Header[] headers, byte[] body) {
						status[0] = code;
						answer[0] = new String(body);
					}

					@Override
					public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
						status[0] = code;
					}
				});
		// Up to 50 idles of 100 ms for either callback to run.
		for (int i = 0; i < 50 && status[0] == 0; i++) {
			Host.idle(100);
		}
		assertEquals(200, status[0]);
		// The reply must echo the serial number sent.
		assertTrue(answer[0], answer[0].contains("\"serialNum\":\"SN42\""));
	}
}
