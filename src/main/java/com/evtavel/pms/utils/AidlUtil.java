/*
 * Keeps one process-wide handle to the PDA printer service. connectPrinterService binds using the
 * service's action and package, the connection callback fills printerService, and each of the
 * three print methods checks it first. While the handle is null, they log a warning and print
 * nothing. Binding completes asynchronously, so calls made right after connecting can still be
 * dropped. A RemoteException from any call is logged and not rethrown.
 */
package com.evtavel.pms.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import pda.printer.IPrinterService;

/**
 * Prints on the PDA's built-in printer through its service. Until the service is connected, each
 * print only logs.
 */
public class AidlUtil {
	private static final String TAG = "AidlUtil";
	private static final AidlUtil instance = new AidlUtil();

	private IPrinterService printerService;

	private ServiceConnection connService = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			printerService = IPrinterService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the service goes away, so later prints log a warning instead of calling
			// a dead binder.
			printerService = null;
		}
	};

	public static AidlUtil getInstance() {
		return instance;
	}

	public void connectPrinterService(Context context) {
		Intent intent = new Intent(IPrinterService.ACTION).setPackage(IPrinterService.PACKAGE);
		// Binding with the application context ties the connection to the process rather than to
		// the activity passed in.
		context.getApplicationContext().bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}

	private boolean isConnected() {
		if (printerService == null) {
			Log.w(TAG, "The PDA printer service is not connected");
		}
		return printerService != null;
	}

	public void printText(String text, float textSize, boolean isHorizontalCenter, boolean isBold) {
		try {
			if (isConnected()) {
				printerService.printText(text, textSize, isHorizontalCenter, isBold);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "printText failed", e);
		}
	}

	public void printQr(String data, int modulesize, int errorlevel) {
		try {
			if (isConnected()) {
				printerService.printQRCode(data, modulesize, errorlevel);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "printQr failed", e);
		}
	}

	public void lineWrap(int linenumber) {
		try {
			if (isConnected()) {
				printerService.lineWrap(linenumber);
			}
		} catch (RemoteException e) {
			Log.e(TAG, "lineWrap failed", e);
		}
	}
}
