/*
 * Drives the WiFi link to the navigation device through WifiRemoteService: starting both starts
 * and binds the service, and the binder callback stores the live service instance. Destinations
 * become protocol strings on the calling thread and are then written by a single-thread executor,
 * so writes go out in call order and off the caller's thread. Stopping queues the stop command on
 * that same executor, then unbinds at once and drops the service reference, so later posts return
 * false. The connected flag is read from the shared CommonData singleton.
 */
package com.solritro.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.mapapi.search.MKPoiInfo;
import com.solritro.API.NaviProtcolAPI;
import com.solritro.LOG.LOG;
import com.solritro.wifi.CommonData;
import com.solritro.wifi.Constants;
import com.solritro.wifi.WifiRemoteService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与导航仪通信的入口: 启停 WiFi 服务(WifiRemoteService), 连接状态(CommonData), 发送目的地(NaviProtcolAPI)
 */
public class NaviAsstManager {

	private Context mContext;
	private WifiRemoteService mWifiService;
	/** Socket writes and the stop command run here in order, off the main thread. */
	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

	/**
	 * Only a WifiRemoteService.LocalBinder yields a service; any other binder leaves mWifiService
	 * unchanged.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof WifiRemoteService.LocalBinder) {
				mWifiService = ((WifiRemoteService.LocalBinder) service).getService();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mWifiService = null;
		}
	};

	public NaviAsstManager(Context context) {
		mContext = context;
	}

	public void StartWiFiService() {
		// WifiAdmin is created from this context by the service's threads.
		CommonData.getInstance().SetContext(mContext);
		Intent intent = new Intent(mContext, WifiRemoteService.class);
		intent.putExtra(Constants.WIFI_SERVICE, Constants.START);
		mContext.startService(intent);
		// The service is started as well as bound, so it keeps running after unbindService in
		// StopWiFiService until the stop command reaches it.
		mContext.bindService(new Intent(mContext, WifiRemoteService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	public void StopWiFiService() {
		final Intent intent = new Intent(mContext, WifiRemoteService.class);
		intent.putExtra(Constants.WIFI_SERVICE, Constants.STOP);
		// Queued behind any pending write, so a destination posted just before still goes out.
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				mContext.startService(intent);
			}
		});
		try {
			mContext.unbindService(mConnection);
		} catch (Exception e) {
			LOG.w("unbind WifiRemoteService", e);
		}
		mWifiService = null;
	}

	public boolean GetWifiConnected() {
		return CommonData.getInstance().GetWifiConnect();
	}

	/**
	 * 通过 WiFi 把目的地发给导航仪
	 * @return 已连接且已交给发送线程
	 */
	public boolean PostPlaceInfoByWiFi(MKPoiInfo info) {
		// Read once into a local: StopWiFiService may null the field, but a task already queued
		// still writes through this reference.
		final WifiRemoteService service = mWifiService;
		if (service == null || !GetWifiConnected()) {
			return false;
		}
		final String kml = new NaviProtcolAPI().GetPostPlaceInfoResult(info);
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				service.writeMsg(kml);
			}
		});
		return true;
	}
}
