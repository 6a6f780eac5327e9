/*
 * Stand-in for the label printer SDK's LPAPI, which no registry serves: only the members that the
 * app calls. It works on Android's BluetoothAdapter: a printer is a paired device whose name starts
 * with the model asked for (any named device for ""). A committed job is written to standard
 * output as one line with the label's size and each item in order.
 */
package com.dothantech.lpapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dothantech.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.List;

public class LPAPI {
	private IDzPrinter.PrinterAddress openPrinter;
	private StringBuilder job;

	public boolean isDeviceSupported(BluetoothDevice device, String model) {
		return device.getName() != null && device.getName().startsWith(model);
	}

	public List<IDzPrinter.PrinterAddress> getAllPrinterAddresses(String model) {
		List<IDzPrinter.PrinterAddress> addresses = new ArrayList<>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return addresses;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			if (isDeviceSupported(device, model)) {
				addresses.add(new IDzPrinter.PrinterAddress(device.getName(), device.getAddress(), IDzPrinter.AddressType.SPP));
			}
		}
		return addresses;
	}

	/** Opens the paired printer at address; needs Bluetooth on and the device still bonded. */
	public boolean openPrinterSync(String address) {
		openPrinter = null;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()
				|| adapter.getRemoteDevice(address).getBondState() != BluetoothDevice.BOND_BONDED) {
			return false;
		}
		for (IDzPrinter.PrinterAddress printer : getAllPrinterAddresses("")) {
			if (printer.macAddress.equals(address)) {
				openPrinter = printer;
			}
		}
		return openPrinter != null;
	}

	public boolean openPrinterByAddressSync(IDzPrinter.PrinterAddress address) {
		return openPrinterSync(address.macAddress);
	}

	/** Describes the open printer; null when none is open. */
	public String getPrinterInfo() {
		return openPrinter == null ? null
			: openPrinter.shownName + " " + openPrinter.macAddress + " " + openPrinter.addressType;
	}

	public boolean startJob(double width, double height, int orientation) {
		job = new StringBuilder("label " + width + " x " + height + " rotated " + orientation + ":");
		return true;
	}

	private boolean addItem(String item) {
		if (job == null) {
			return false;
		}
		job.append(' ').append(item).append(';');
		return true;
	}

	public boolean setItemVerticalAlignment(int alignment) {
		return addItem("vertical alignment " + alignment);
	}

	public boolean setItemHorizontalAlignment(int alignment) {
		return addItem("horizontal alignment " + alignment);
	}

	public boolean drawRectangle(double x, double y, double width, double height, double lineWidth) {
		return addItem("rectangle " + x + "," + y + " " + width + "x" + height + " line " + lineWidth);
	}

	public boolean drawText(String text, double x, double y, double width, double height, double fontHeight) {
		return addItem("text \"" + text + "\" at " + x + "," + y + " " + width + "x" + height + " font " + fontHeight);
	}

	public boolean draw2DQRCode(String text, double x, double y, double width) {
		return addItem("QR \"" + text + "\" at " + x + "," + y + " size " + width);
	}

	/** Sends the job to the open printer. */
	public boolean commitJob() {
		if (job == null || openPrinter == null) {
			return false;
		}
		System.out.println("Label printer " + openPrinter.macAddress + ": " + job);
		job = null;
		return true;
	}
}
