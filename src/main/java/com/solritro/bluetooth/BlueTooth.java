/*
 * Sends command strings to a Bluetooth serial device through one process-wide instance.
 * sendMessage connects on demand: with no open stream it tries each bonded device in turn until
 * one accepts, then writes the UTF-8 bytes and flushes. Any write failure closes the socket, so
 * the next send reconnects from the start. sendMessage and connect(device) are synchronized on the
 * instance, so connecting, writing and closing never overlap.
 */
package com.solritro.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.solritro.LOG.LOG;

import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙连接导航仪(串口协议), 发送 NaviProtcolAPI 组好的 kml 命令
 */
public class BlueTooth {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static BlueTooth mBlueTooth;

	private BluetoothSocket mSocket;
	private OutputStream mOutput;

	private BlueTooth() {
	}

	public static synchronized BlueTooth getShareBTService() {
		if (mBlueTooth == null) {
			mBlueTooth = new BlueTooth();
		}
		return mBlueTooth;
	}

	/**
	 * 发送命令; 尚未连接时先连接已配对的导航仪
	 * @return 发送成功
	 */
	public synchronized boolean sendMessage(String kml) {
		try {
			// mOutput is null both before the first send and after any failure, because close
			// clears it.
			if (mOutput == null && !connect()) {
				LOG.d("BlueTooth not connected");
				return false;
			}
			mOutput.write(kml.getBytes("UTF-8"));
			mOutput.flush();
			return true;
		} catch (Exception e) {
			LOG.e("BlueTooth send failed", e);
			close();
		}
		return false;
	}

	/**
	 * Returns false when Bluetooth is absent or off; otherwise the first bonded device that
	 * accepts wins, so the order getBondedDevices returns decides which one is used.
	 */
	private boolean connect() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return false;
		}
		// The head unit is the bonded device that accepts a serial-port connection.
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (connect(device)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 连接用户选中的导航仪; 之前的连接先断开
	 * @return 连接成功
	 */
	public synchronized boolean connect(BluetoothDevice device) {
		// Closing first means a failed attempt leaves no connection at all, even if one was open
		// before.
		close();
		try {
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
			mSocket = socket;
			mOutput = socket.getOutputStream();
			return true;
		} catch (Exception e) {
			LOG.d("BlueTooth connect failed: " + device.getName());
		}
		return false;
	}

	private void close() {
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (Exception e) {
			LOG.e("BlueTooth close failed", e);
		}
		mSocket = null;
		mOutput = null;
	}
}
