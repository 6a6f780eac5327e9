package com.evtavel.pms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;

import com.evtavel.pms.calling.MyIntentModule;
import com.evtavel.pms.calling.MyIntentPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pda.printer.IPrinterService;
import pda.printer.PrinterService;

/**
 * The example that plays the host: React Native's JavaScript engine does not run on the JVM, so this
 * plays the app's side. It sets up the devices (Bluetooth on with one paired label printer, the PDA
 * printer stand-in), starts MainActivity, makes the module as React Native does and calls it as the
 * app's JavaScript would, printing each answer and event. Run: mvn -B -ntp test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * This matches the device that pair() bonds, so opening this address succeeds.
	 */
	static final String PRINTER_ADDRESS = "00:11:22:33:44:55";
	static ReactApplicationContext reactContext;

	/** Turns Bluetooth on with the given devices paired. */
	static void pair(BluetoothDevice... devices) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
	}

	/** A bonded device with the given address and name. */
	static BluetoothDevice device(String address, String name) {
		// Later getRemoteDevice calls for this address see the name and bond state set here, and
		// the tests depend on that.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	/** Serves the PDA printer stand-in for the Intent that AidlUtil binds with. */
	static void bindPdaPrinter() {
		// The Intent must equal the one AidlUtil binds with, or the bind never connects and PDA
		// prints only log.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent(IPrinterService.ACTION).setPackage(IPrinterService.PACKAGE),
			new ComponentName(IPrinterService.PACKAGE, PrinterService.class.getName()), new PrinterService());
	}

	/** Starts MainActivity and makes the module as React Native does; each event is printed and kept. */
	static MyIntentModule start(List<String> events) {
		// setup() runs onCreate, which binds the PDA printer, so bindPdaPrinter has to run before
		// this.
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
			@Override
			public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
				// Every JavaScript module call is taken as emit: args[0] is the event name and
				// args[1] is its data.
				return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
					System.out.println("event " + args[0] + ": " + args[1]);
					events.add(args[0] + " " + args[1]);
					return null;
				}));
			}
		};
		// This makes MainActivity the current activity, which the module's activity jobs act on.
		reactContext.onHostResume(activity);
		return (MyIntentModule) new MyIntentPackage().createNativeModules(reactContext).get(0);
	}

	@Test
	public void run() throws Exception {
		pair(device(PRINTER_ADDRESS, "DT-Label"));
		bindPdaPrinter();
		MyIntentModule module = start(new ArrayList<>());
		Callback print = args -> System.out.println("answer: " + Arrays.toString(args));

		module.printPDA("Room 1203", 24, true, true);
		module.printQr("Room 1203", 0, 0);
		module.printEnter(3);
		String[] addresses = new String[1];
		module.getAllPrinterAddress("DT", args -> {
			print.invoke(args);
			addresses[0] = (String) args[0];
		});
		module.printTextAndBarcodeByBluetooth("Guest", "A1", "Lee", "2026-12-12 14:00", true, PRINTER_ADDRESS, print);
		module.getPrinterInfo(print);
		CountDownLatch done = new CountDownLatch(1);
		// This reads the first printer from the JSON list. It depends on the getAllPrinterAddress
		// callback having already run.
		String address = JsonParser.parseString(addresses[0]).getAsJsonArray().get(0).toString();
		module.printBarcodeByAddress("Luggage", "B1,B2", "Room 1203", "Lee", false, address, args -> {
			print.invoke(args);
			done.countDown();
		});
		// The result of await is ignored, so a missing answer does not fail this run.
		done.await(10, TimeUnit.SECONDS);
	}
}
