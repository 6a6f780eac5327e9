package com.evtavel.pms.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen by the BLE scan, with the count of results it may still go unseen.
 */
public class BluetoothDeviceBean {
	private BluetoothDevice device;
	/**
	 * Each new bean starts at 5. setCount stores any value without a bounds check.
	 */
	private int count = 5;

	public BluetoothDeviceBean(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
