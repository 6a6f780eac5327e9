/*
 * Drives MyIntentModule under Robolectric as the app's JavaScript would, with DT-1 paired and
 * MainActivity current. It checks the module's answers, its events and what the printers write.
 * Standard output is captured for each test, because PrinterService and LPAPI report each printed
 * item there, so the assertions match on that text. Asynchronous callbacks are awaited through
 * answer with a timeout per job. Events arrive through HostExample.start's emitter and collect in
 * events.
 */
package com.evtavel.pms;

import static com.evtavel.pms.HostExample.PRINTER_ADDRESS;
import static com.evtavel.pms.HostExample.device;
import static com.evtavel.pms.HostExample.pair;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.evtavel.pms.calling.CallingActivity;
import com.evtavel.pms.calling.MyIntentModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Each job of MyIntentModule through MyIntentPackage, with MainActivity as the current activity. */
@RunWith(RobolectricTestRunner.class)
public class MyIntentModuleTest {
	/**
	 * The JSON expected for the paired DT-1 printer. The tests derive the second printer's JSON
	 * from it by swapping the name and address.
	 */
	private static final String PRINTER_JSON =
		"{\"shownName\":\"DT-1\",\"macAddress\":\"" + PRINTER_ADDRESS + "\",\"addressType\":\"SPP\"}";
	/**
	 * Not bonded unless a test pairs it, so it serves as the printer that fails to open or as a
	 * second device.
	 */
	private static final String OTHER_ADDRESS = "66:77:88:99:AA:BB";

	/**
	 * A CopyOnWriteArrayList lets the emitter add events from another thread while the test thread
	 * reads the list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so that tearDown can restore System.out; otherwise later tests would keep writing into
	 * this test's buffer.
	 */
	private final PrintStream stdout = System.out;
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private MyIntentModule module;
	private Activity main;

	@Before
	public void setUp() {
		// Autoflush makes each println land in out before the assertions read it.
		System.setOut(new PrintStream(out, true));
		// pair replaces the whole bonded set, so tests that need other devices call it again after
		// this.
		pair(device(PRINTER_ADDRESS, "DT-1"));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	/**
	 * Must run after any device setup a test does, such as pairing, serving the PDA printer or
	 * turning Bluetooth off. MainActivity.onCreate binds the printer service and the module is
	 * built here.
	 */
	private void start() {
		module = HostExample.start(events);
		// The activity the module acts on. The finishCalling test later swaps it by resuming
		// another activity.
		main = HostExample.reactContext.getCurrentActivity();
	}

	/**
	 * Lets a job throw checked exceptions, so it may block, as the await loop in the
	 * paired-printer scan test does.
	 */
	private interface Job {
		void run(Callback callback) throws Exception;
	}

	/** Runs a job and waits for the one answer of its callback. */
	private Object[] answer(int seconds, Job job) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// An array cell lets the lambda store the answer. The latch's countdown makes that write
		// visible to this thread after await.
		Object[][] answer = new Object[1][];
		job.run(args -> {
			answer[0] = args;
			done.countDown();
		});
		// A module that never answers fails here instead of hanging the test.
		assertTrue("no answer in " + seconds + " s", done.await(seconds, TimeUnit.SECONDS));
		return answer[0];
	}

	private String printed() {
		return out.toString();
	}

	@Test
	public void loginInitDataMarksCloudChannelInitialised() {
		start();
		module.loginInitData("");
		// The preferences default to false, so only a write by the module makes this pass.
		assertTrue(main.getSharedPreferences("isInitCloudChannel", Context.MODE_PRIVATE).getBoolean("isInit", false));
	}

	@Test
	public void finishActivityHandsResult11WithTheText() {
		start();
		module.finishActivity("done");
		assertTrue(main.isFinishing());
		// The module is expected to hand back result code 11, with the text under the extra
		// "result".
		assertEquals(11, shadowOf(main).getResultCode());
		assertEquals("done", shadowOf(main).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void finishCallingGoesToMainAndClosesOnlyCallingActivity() {
		start();
		// With MainActivity current, finishCalling must still start MainActivity but leave the
		// current activity open.
		module.finishCalling();
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(main.isFinishing());

		Activity calling = Robolectric.buildActivity(CallingActivity.class).setup().get();
		// Resuming makes CallingActivity the context's current activity, so the second call acts
		// on it.
		HostExample.reactContext.onHostResume(calling);
		module.finishCalling();
		assertEquals(MainActivity.class.getName(), shadowOf(calling).getNextStartedActivity().getComponent().getClassName());
		assertTrue(calling.isFinishing());
	}

	@Test
	public void startActivityByStringOpensTheClassWithDataAsExtras() {
		start();
		// The assertions expect the typing that FormatUtils.formatIntent gives: "Lee" as a string,
		// true as a boolean, 1203 read back as an int and 99.5 as a double.
		module.startActivityByString(CallingActivity.class.getName(),
			JavaOnlyMap.of("guest", "Lee", "vip", true, "room", 1203, "price", 99.5));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("Lee", started.getStringExtra("guest"));
		assertTrue(started.getBooleanExtra("vip", false));
		assertEquals(1203, started.getIntExtra("room", 0));
		assertEquals(99.5, started.getDoubleExtra("price", 0), 0);
		assertFalse(main.isFinishing());
	}

	@Test
	public void startActivityByStringClosesOnlyForMainAndReportsABadPath() {
		start();
		module.startActivityByString(MainActivity.class.getName(), null);
		assertTrue(main.isFinishing());
		// An unknown class name must surface as React Native's illegal-argument exception rather
		// than be ignored.
		assertThrows(JSApplicationIllegalArgumentException.class,
			() -> module.startActivityByString("com.evtavel.pms.NoSuchActivity", null));
	}

	@Test
	public void printPDAPrintsTextOnThePdaPrinter() {
		HostExample.bindPdaPrinter();
		start();
		// PrinterService writes "PDA printer: text size 24.0 centred bold: Room 1203"; the size
		// shows as 24.0 because it is passed as a float.
		module.printPDA("Room 1203", 24, true, true);
		assertTrue(printed(), printed().contains("PDA printer: text size 24.0 centred bold: Room 1203"));
	}

	@Test
	public void printQrTurnsZeroIntoSize5Level3AndPassesOthersOn() {
		HostExample.bindPdaPrinter();
		start();
		// The first call checks the size and level chosen for zeros; the second checks that
		// nonzero values are kept.
		module.printQr("R1", 0, 0);
		module.printQr("R2", 7, 2);
		assertTrue(printed(), printed().contains("QR size 5 level 3: R1"));
		assertTrue(printed(), printed().contains("QR size 7 level 2: R2"));
	}

	@Test
	public void printEnterFeedsLines() {
		HostExample.bindPdaPrinter();
		start();
		module.printEnter(3);
		assertTrue(printed(), printed().contains("PDA printer: 3 line feeds"));
	}

	@Test
	public void pdaJobsPrintNothingBeforeTheServiceIsConnected() {
		// No bindPdaPrinter here, so the service never connects. AidlUtil then only logs a
		// warning, and nothing reaches standard output.
		start();
		module.printPDA("Room 1203", 24, false, false);
		module.printQr("R1", 0, 0);
		module.printEnter(1);
		assertFalse(printed(), printed().contains("PDA printer"));
	}

	@Test
	public void printTextAndBarcodeByBluetoothPrintsOneLabel() throws Exception {
		start();
		assertArrayEquals(new Object[] {"success"},
			answer(1, cb -> module.printTextAndBarcodeByBluetooth("Guest", "A1", "Lee", "14:00", true, PRINTER_ADDRESS, cb)));
		// Expected layout: a 50 by 40 label with a frame inset 2 on each side (2 + 46 + 2 = 50, 2
		// + 36 + 2 = 40). The title sits at x 25, half the width. The QR is at x 16 with size 18,
		// so its centre, 16 + 9 = 25, is also the label's middle.
		assertTrue(printed(), printed().contains("Label printer " + PRINTER_ADDRESS + ": label 50.0 x 40.0"));
		assertTrue(printed(), printed().contains("rectangle 2.0,2.0 46.0x36.0"));
		assertTrue(printed(), printed().contains("text \"Guest\" at 25.0,6.0"));
		assertTrue(printed(), printed().contains("QR \"A1\" at 16.0,10.0 size 18.0"));
	}

	@Test
	public void printTextAndBarcodeByBluetoothFailsForAnAddressThatDoesNotOpen() throws Exception {
		start();
		assertArrayEquals(new Object[] {"fail"},
			answer(1, cb -> module.printTextAndBarcodeByBluetooth("Guest", "A1", "Lee", "14:00", true, OTHER_ADDRESS, cb)));
		assertFalse(printed(), printed().contains("Label printer"));
	}

	@Test
	public void printTextAndBarcodeByBluetoothLogsAnException() throws Exception {
		// Mounted external storage lets the module write its error log, which the test then looks
		// for in the crashs folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		assertArrayEquals(new Object[] {"fail"},
			answer(1, cb -> module.printTextAndBarcodeByBluetooth("Guest", "A1", "Lee", "14:00", true, "not an address", cb)));
		File[] logs = new File(Environment.getExternalStorageDirectory(), "crashs").listFiles();
		assertEquals(1, logs.length);
		// The name must be "error-", then a four-digit field, five two-digit fields and a trailing
		// number, ending in ".log".
		assertTrue(logs[0].getName(), logs[0].getName().matches("error-\\d{4}(-\\d\\d){5}-\\d+\\.log"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("not an address"));
	}

	@Test
	public void printBarcodeByAddressPrintsOneLabelPerCode() throws Exception {
		start();
		assertArrayEquals(new Object[] {"{\"status\":true,\"message\":\"打印中..\"}"},
			answer(5, cb -> module.printBarcodeByAddress("Luggage", "A1,B2,", "Room 1203", "Lee", false, PRINTER_JSON, cb)));
		String[] labels = printed().split("Label printer ");
		// Splitting on the per-job prefix gives an empty head plus one piece per committed label,
		// so 3 pieces mean exactly 2 labels.
		assertEquals(printed(), 3, labels.length);
		assertTrue(labels[1], labels[1].contains("QR \"A1\""));
		assertTrue(labels[2], labels[2].contains("QR \"B2\""));
		// These labels carry no rectangle, unlike the label from printTextAndBarcodeByBluetooth.
		assertFalse(printed(), printed().contains("rectangle"));
	}

	@Test
	public void printBarcodeByAddressAnswersWhenThePrinterDoesNotOpen() throws Exception {
		start();
		// The same JSON with only the address swapped, so the parsed printer points at a device
		// that is not bonded.
		String address = PRINTER_JSON.replace(PRINTER_ADDRESS, OTHER_ADDRESS);
		assertArrayEquals(new Object[] {"{\"status\":false,\"message\":\"打印机连接失败!\"}"},
			answer(5, cb -> module.printBarcodeByAddress("Luggage", "A1", "Room 1203", "Lee", false, address, cb)));
	}

	@Test
	public void getAllPrinterAddressListsOnlyTheAskedModel() throws Exception {
		// XP-2 is bonded, but its name lacks the DT prefix, so LPAPI.isDeviceSupported rejects it.
		pair(device(PRINTER_ADDRESS, "DT-1"), device(OTHER_ADDRESS, "XP-2"));
		start();
		assertArrayEquals(new Object[] {"[" + PRINTER_JSON + "]"}, answer(1, cb -> module.getAllPrinterAddress("DT", cb)));
	}

	@Test
	public void getAllPrinterAddressConnectKeepsOnlyThePrintersThatOpen() throws Exception {
		BluetoothDevice unbonded = device(OTHER_ADDRESS, "DT-2");
		// DT-2 is in the bonded set but its bond state is none. LPAPI.getAllPrinterAddresses would
		// still list it, while openPrinterSync refuses it, so only the connect variant drops it.
		shadowOf(unbonded).setBondState(BluetoothDevice.BOND_NONE);
		pair(device(PRINTER_ADDRESS, "DT-1"), unbonded);
		start();
		// The list comes wrapped in ResultBean's JSON shape with status, message and data.
		assertArrayEquals(new Object[] {"{\"status\":true,\"message\":\"\",\"data\":[" + PRINTER_JSON + "]}"},
			answer(5, cb -> module.getAllPrinterAddressConnect("DT", cb)));
	}

	@Test
	public void getAllPrinterAddressConnectAnswersAnErrorWhenBluetoothIsOff() throws Exception {
		// Turned off after setUp has paired DT-1, so only the adapter state differs from the
		// success case.
		shadowOf(adapter).setEnabled(false);
		start();
		assertArrayEquals(new Object[] {"{\"status\":false,\"message\":\"蓝牙未打开!\"}"},
			answer(5, cb -> module.getAllPrinterAddressConnect("DT", cb)));
	}

	@Test
	public void getPrinterInfoDescribesTheOpenPrinter() throws Exception {
		start();
		// This print opens DT-1 in the shared LPAPI of MainActivity, and getPrinterInfo describes
		// the last printer opened.
		answer(1, cb -> module.printTextAndBarcodeByBluetooth("Guest", "A1", "Lee", "14:00", false, PRINTER_ADDRESS, cb));
		// module::getPrinterInfo fits Job because that module method takes only the Callback.
		assertArrayEquals(new Object[] {"DT-1 " + PRINTER_ADDRESS + " SPP"}, answer(1, module::getPrinterInfo));
	}

	@Test
	public void searchPrinterReportsEachSupportedDeviceOnce() throws Exception {
		start();
		BluetoothDevice printer = adapter.getRemoteDevice(PRINTER_ADDRESS);
		// No name is set for this address, so LPAPI.isDeviceSupported rejects it.
		BluetoothDevice unnamed = adapter.getRemoteDevice(OTHER_ADDRESS);
		Object[] answer = answer(10, cb -> {
			module.searchPrinter(cb);
			// Broadcasts are sent only once discovery is running, so that the module is already
			// listening for found devices.
			while (!adapter.isDiscovering()) {
				Thread.yield();
			}
			for (BluetoothDevice found : new BluetoothDevice[] {printer, unnamed, printer}) {
				RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
			}
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			// sendBroadcast only queues delivery; idling the main looper delivers the found and
			// finished broadcasts so the module can answer.
			shadowOf(Looper.getMainLooper()).idle();
		});
		// One event even though DT-1 was found twice and the unnamed device once.
		assertEquals(List.of("searchPrinter " + PRINTER_JSON), events);
		assertArrayEquals(new Object[] {"[" + PRINTER_JSON + "]"}, answer);
	}

	/** Waits for the module's BLE scan to start and returns its callback. */
	private ScanCallback scanCallback() {
		// Spins until the module starts its scan, which the shadow scanner records as a callback.
		while (shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()) {
			Thread.yield();
		}
		return shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
	}

	private static void see(ScanCallback callback, BluetoothDevice device, int times) {
		for (int i = 0; i < times; i++) {
			// A result with no scan record, RSSI -50 and timestamp 0; only the device matters to
			// these tests.
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
		}
	}

	@Test
	public void searchPrinterLeDropsADeviceUnseenFor7Results() throws Exception {
		BluetoothDevice other = device(OTHER_ADDRESS, "DT-2");
		start();
		String otherJson = PRINTER_JSON.replace("DT-1", "DT-2").replace(PRINTER_ADDRESS, OTHER_ADDRESS);
		Object[] answer = answer(70, cb -> {
			module.searchPrinterLe(cb);
			ScanCallback callback = scanCallback();
			// DT-1 is seen once, then DT-2 six times, which grows the list to both and gives
			// exactly 2 events. The seventh DT-2 result leaves DT-1 unseen for 7 results, so it is
			// dropped in the third event.
			see(callback, adapter.getRemoteDevice(PRINTER_ADDRESS), 1);
			see(callback, other, 6);
			assertEquals(2, events.size());
			see(callback, other, 1);
		});
		assertEquals(List.of("searchPrinterLe [" + PRINTER_JSON + "]", "searchPrinterLe [" + PRINTER_JSON + "," + otherJson + "]",
			"searchPrinterLe [" + otherJson + "]"), events);
		// The answer has two arguments, a success flag and then ResultBean JSON, which by now
		// lists only DT-2.
		assertArrayEquals(new Object[] {true, "{\"status\":true,\"message\":\"\",\"data\":[" + otherJson + "]}"}, answer);
	}

	@Test
	public void searchPrinterLeAnswersAnErrorWhenBluetoothIsOff() throws Exception {
		shadowOf(adapter).setEnabled(false);
		start();
		// Bluetooth being off gives a false flag with an error JSON whose message differs in
		// wording from the connect variant's.
		assertArrayEquals(new Object[] {false, "{\"status\":false,\"message\":\"蓝牙未开启!\"}"},
			answer(5, module::searchPrinterLe));
	}

	@Test
	public void searchAdapterPrinterLeListsThePairedPrintersAndEndsOnceAllAreSeen() throws Exception {
		BluetoothDevice second = device(OTHER_ADDRESS, "DT-2");
		pair(device(PRINTER_ADDRESS, "DT-1"), second);
		start();
		String secondJson = PRINTER_JSON.replace("DT-1", "DT-2").replace(PRINTER_ADDRESS, OTHER_ADDRESS);
		Object[] answer = answer(3, cb -> {
			CountDownLatch answered = new CountDownLatch(1);
			module.searchAdapterPrinterLe(args -> {
				cb.invoke(args);
				answered.countDown();
			});
			ScanCallback callback = scanCallback();
			// Neither device counts: the first has no name, and the second's name lacks the DT
			// prefix and it is not paired.
			see(callback, adapter.getRemoteDevice("00:00:00:00:00:01"), 1);
			see(callback, device("00:00:00:00:00:02", "Phone"), 1);
			// DT-1 seen twice still yields a single event, as the expected list shows.
			see(callback, adapter.getRemoteDevice(PRINTER_ADDRESS), 2);
			// Seen again while waiting, in case the first result came before the module's wait began.
			for (int i = 0; i < 20 && !answered.await(100, TimeUnit.MILLISECONDS); i++) {
				see(callback, second, 1);
			}
		});
		assertEquals(List.of("searchAdapterPrinterLe [" + PRINTER_JSON + "]",
			"searchAdapterPrinterLe [" + PRINTER_JSON + "," + secondJson + "]"), events);
		// The answer comes once both paired DT printers have been seen, listed in the order they
		// were first sighted.
		assertArrayEquals(new Object[] {true, "{\"status\":true,\"message\":\"\",\"data\":[" + PRINTER_JSON + "," + secondJson + "]}"}, answer);
	}
}
