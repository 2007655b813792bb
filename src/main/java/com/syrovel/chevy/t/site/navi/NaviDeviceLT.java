/*
 * Screen listing the phone's paired Bluetooth devices. A tap geocodes the intent's address and
 * city with Baidu MKSearch, and the result arrives in mSearchListener. That callback connects to
 * the chosen device and posts the named point through NaviProtcolAPI. The confirmation page is
 * opened with request 300, and onActivityResult closes this screen on its 200.
 */
package com.syrovel.chevy.t.site.navi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.solritro.API.NaviProtcolAPI;
import com.solritro.bluetooth.BlueTooth;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表: the Bluetooth devices paired with the phone, for sending to the navigator by
 * Bluetooth. A device picked is connected and sent the destination (title, city and address from
 * NaviStartT); on success the confirmation page opens, whose 200 closes this one.
 */
public class NaviDeviceLT extends BaseT {

	@ViewInject(R.id.listview)
	private ListView listView;
	/**
	 * Filled in the same order as the row strings given to the ArrayAdapter, so a list position
	 * indexes this list directly.
	 */
	private List<BluetoothDevice> bonded = new ArrayList<BluetoothDevice>();
	/**
	 * Set on each tap before the geocode starts and read when its asynchronous result arrives.
	 */
	private BluetoothDevice picked;
	/**
	 * A new MKSearch is created and initialised with App.mBMapManager on every tap.
	 */
	private MKSearch mMKSearch;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "设备列表");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_device_list);
		initNaviHeadView();
		List<String> devices = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A phone without Bluetooth, or with none paired, shows the empty hint.
		if (adapter != null && adapter.getBondedDevices() != null) {
			for (BluetoothDevice each : adapter.getBondedDevices()) {
				bonded.add(each);
				// Each row shows the name and the MAC address on two lines; the address tells
				// apart devices that share a name.
				devices.add(String.format("%s\n%s", each.getName(), each.getAddress()));
			}
		}
		listView.setEmptyView(findViewById(R.id.navi_device_empty_txt));
		listView.setAdapter(new ArrayAdapter<String>(INSTANCE, android.R.layout.simple_list_item_1, devices));
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		picked = bonded.get(position);
		mMKSearch = new MKSearch();
		mMKSearch.init(App.mBMapManager, mSearchListener);
		// geocode takes the address first and the city second. Its outcome comes back in
		// onGetAddrResult, not as a return value.
		mMKSearch.geocode(getIntentString("address"), getIntentString("city"));
	}

	private MKSearchListener mSearchListener = new MKSearchListener() {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// The error code is not read; only a null result is reported as an invalid
			// destination.
			if (res == null) {
				toast("无效的目的地地址");
				return;
			}
			MKPoiInfo mkPoiInfo = new MKPoiInfo();
			mkPoiInfo.name = getIntentString("title");
			// The intent's "title" becomes the point's name, and its position is the geocoded
			// point.
			mkPoiInfo.pt = res.geoPt;// 地址经纬度
			// && short-circuits, so the place is only posted once connect has returned true. A
			// failed connect and a failed post give the same toast.
			if (BlueTooth.getShareBTService().connect(picked) && new NaviProtcolAPI().PostPlaceInfo(mkPoiInfo)) {
				// Request code 300 is the one onActivityResult below waits for.
				open(NaviDeviceOKT.class, 300);
			} else {
				toast("目的地发送失败");
			}
		}
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the confirmation page's 200 closes this list. Any other result keeps it open for
		// another pick.
		if (requestCode == 300 && resultCode == 200) {
			goBack();
		}
	}
}
