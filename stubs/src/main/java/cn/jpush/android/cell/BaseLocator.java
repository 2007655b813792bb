/*
 * Stand-in for a JPush client class (cn.jpush.android.cell.BaseLocator): the state of a cell and
 * Wi-Fi locating round that ScanHandler and ScanResultReceiver drive (the readable form of
 * cn.jpush.android.a.d). Its cells come from the collector cn.jpush.android.a.b.
 */
package cn.jpush.android.cell;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.a.b;
import cn.jpush.android.util.a;

import org.json.JSONArray;

public class BaseLocator {
	/** How long a round waits for the cell to settle, in ms. */
	static int timeoutMs = 15000;

	final Context context;
	final WifiHelper wifiHelper;
	final CellCollector cellCollector;
	final Handler handler;
	final BroadcastReceiver wifiReceiver;
	/** 0 idle, 1 started, 2 scanning, 3 collected. */
	int locateStage;
	boolean noWifiScan;
	boolean scanStarted;
	boolean running;
	boolean wifiPending;
	long lastScanTime;
	int pendingCount;
	int[] cellIds;
	JSONArray wifiJson;
	JSONArray cellJson;

	public BaseLocator(Context context) {
		this.context = context.getApplicationContext();
		this.wifiHelper = new WifiHelper(this.context);
		this.cellCollector = new CellCollector(new b(this.context));
		ScanHandler scanHandler = new ScanHandler();
		scanHandler.locator = this;
		this.handler = scanHandler;
		this.wifiReceiver = new ScanResultReceiver(this, (byte) 0);
	}

	static void updateLocateStage(BaseLocator locator, int stage) {
		locator.locateStage = stage;
	}

	/** Ends the round: the cells and Wi-Fi collected so far are its result. */
	static void callbackForCellOrWifi(BaseLocator locator, String reason) {
		locator.locateStage = 0;
	}

	static void callbackForWifi(BaseLocator locator, boolean pending) {
		locator.wifiPending = pending;
	}

	static boolean canUseWifi(Context context) {
		return a.c(context, Manifest.permission.ACCESS_WIFI_STATE) && a.c(context, Manifest.permission.CHANGE_WIFI_STATE);
	}

	void setCachedCellJson(JSONArray cells) {
		this.cellJson = cells;
	}

	void setWifiJson(JSONArray wifi) {
		this.wifiJson = wifi;
	}

	/** Starts sampling the cells and scanning Wi-Fi. */
	void startLocating() {
		locateStage = 2;
		lastScanTime = System.currentTimeMillis();
		handler.sendEmptyMessage(1);
	}

	/** Ends the sampling and collects. */
	void advanceLocating() {
		handler.sendEmptyMessage(5);
	}

	/** The cell collector under the names the cell package uses. */
	static final class CellCollector {
		private final b cells;

		CellCollector(b cells) {
			this.cells = cells;
		}

		JSONArray getCellInfoJson() {
			return cells.c();
		}

		float getSignalLevel() {
			return cells.g();
		}

		boolean isGsm() {
			return cells.f();
		}

		int[] getNeighboringCells() {
			return cells.d();
		}

		int getBaseStationId() {
			return cells.a();
		}
	}
}
