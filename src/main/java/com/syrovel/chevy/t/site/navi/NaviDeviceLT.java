package com.syrovel.chevy.t.site.navi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表: the Bluetooth devices paired with the phone, for sending to the navigator by
 * Bluetooth. A device picked leads to the confirmation page, whose 200 closes this one.
 */
public class NaviDeviceLT extends BaseT {

	@ViewInject(R.id.listview)
	private ListView listView;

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
				devices.add(String.format("%s\n%s", each.getName(), each.getAddress()));
			}
		}
		listView.setEmptyView(findViewById(R.id.navi_device_empty_txt));
		listView.setAdapter(new ArrayAdapter<String>(INSTANCE, android.R.layout.simple_list_item_1, devices));
	}

	@OnItemClick(R.id.listview)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open(NaviDeviceOKT.class, 300);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 300 && resultCode == 200) {
			goBack();
		}
	}
}
