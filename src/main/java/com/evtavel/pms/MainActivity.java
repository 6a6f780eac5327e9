package com.evtavel.pms;

import android.app.Activity;
import android.os.Bundle;

import com.dothantech.lpapi.LPAPI;
import com.evtavel.pms.utils.AidlUtil;

/**
 * The launcher screen. It makes the label printer API that MyIntentModule shares and connects the
 * PDA's built-in printer.
 */
public class MainActivity extends Activity {
	public static LPAPI api;
	public static MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These static fields point at the newest MainActivity and its LPAPI, because each
		// onCreate replaces them.
		mainActivity = this;
		api = new LPAPI();
		// The bind is asynchronous, so PDA prints only log until the service connects.
		AidlUtil.getInstance().connectPrinterService(this);
	}
}
