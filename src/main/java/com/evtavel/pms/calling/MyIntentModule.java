/*
 * Bridges JavaScript calls from React Native to native Android work: activity navigation, a saved
 * login flag, text and QR printing on the built-in PDA printer through AidlUtil, and label
 * printing and printer discovery over Bluetooth through the LPAPI instance held statically in
 * MainActivity. Slow work (connecting, classic discovery, LE scans) runs on a new thread per call,
 * which polls a shared flag with one-second sleeps and then answers once through the JS Callback.
 * While a search runs, partial results go to JavaScript as named events through
 * CallingBroadcastReceiver.sendEvent. Each printer method reloads the api field from
 * MainActivity.api, and the shared LE scan callback reads that field, so it must be set before a
 * scan starts.
 */
package com.evtavel.pms.calling;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;

import com.evtavel.pms.MainActivity;
import com.evtavel.pms.bean.BluetoothDeviceBean;
import com.evtavel.pms.bean.ResultBean;
import com.evtavel.pms.utils.AidlUtil;
import com.evtavel.pms.utils.EasyPermissions;
import com.evtavel.pms.utils.FormatUtils;
import com.dothantech.lpapi.LPAPI;
import com.dothantech.printer.IDzPrinter;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MyIntentModule extends ReactContextBaseJavaModule {
	private Context context;
	/**
	 * Pushes the "searchPrinter", "searchPrinterLe" and "searchAdapterPrinterLe" events to
	 * JavaScript while a search is still running.
	 */
	private CallingBroadcastReceiver receiver;

	/**
	 * Reloaded from MainActivity.api at the start of each printer method and read by scanCallback
	 * for device support checks.
	 */
	private LPAPI api;
	private String Result;

	private String printContent;

	private int leftDistance = 0;
	private int lineDistance = 32;
	private int wordFont = 2;
	private int printGray = 4;
	private Boolean nopaper = false;
	private Boolean circle = false;

	private final int NOPAPER = 3;
	private final int LOWBATTERY = 4;
	private final int PRINTVERSION = 5;
	private final int PRINTBARCODE = 6;
	private final int PRINTQRCODE = 7;
	private final int PRINTPAPERWALK = 8;
	private final int PRINTCONTENT = 9;
	private final int CANCELPROMPT = 10;
	private final int PRINTERR = 11;
	private final int OVERHEAT = 12;
	private final int MAKER = 13;
	private final int PRINTPICTURE = 14;
	private final int EXECUTECOMMAND = 15;
	private final int PRINTLONGPICTURE = 16;
	private final int PRINTLONGTEXT = 17;
	private final int PRINTUNSUPPORTEDCONTENT = 18;

	private Gson gson;
	/**
	 * Used only to build crash log names such as "error-<yyyy-MM-dd-HH-mm-ss>-<millis>.log" in
	 * printTextAndBarcodeByBluetooth.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	public MyIntentModule(ReactApplicationContext context) {
		super(context);
		gson = new Gson();
		this.receiver = new CallingBroadcastReceiver(context);
		this.context = context;
	}


	@Override
	public String getName() {
		// JavaScript finds this module under this exact name, so changing it breaks every caller.
		return "MyIntentModule";
	}

	@ReactMethod
	public void loginInitData(String str) {
		// Needs a current activity. The str argument is not read; the call only stores isInit =
		// true, and commit writes it synchronously before returning.
		SharedPreferences sharedPreferences = getCurrentActivity().getSharedPreferences("isInitCloudChannel", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isInit", true);
		editor.commit();
	}


	@ReactMethod
	public void finishActivity(String str){
		Activity mainActivity = this.getCurrentActivity();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result", str);
		// RESULT_FIRST_USER is 1, so the caller's onActivityResult receives result code 11 with
		// the string under the "result" extra.
		mainActivity.setResult(Activity.RESULT_FIRST_USER + 10, returnIntent);
		mainActivity.finish();
	}

	/**
	 * 回到首页，当前为通话界面时将其关闭
	 */
	@ReactMethod
	public void finishCalling() {
		// Any failure, such as a missing MainActivity class, is swallowed, so JavaScript gets no
		// error from this call.
		try {
			Activity mainActivity = this.getCurrentActivity();
			if (mainActivity != null) {
				String currentMainActivityName = mainActivity.getComponentName().getClassName();
				// The target class name is built from the package name; for package
				// com.evtavel.pms it resolves com.evtavel.pms.MainActivity by reflection.
				Class<?> toActivity = Class.forName(mainActivity.getPackageName() + ".MainActivity");
				Intent intent = new Intent(mainActivity, toActivity);
				mainActivity.startActivity(intent);
				// Only the calling screen is closed; any other current activity stays on the back
				// stack beneath MainActivity.
				if (currentMainActivityName.equals(mainActivity.getPackageName() + ".calling.CallingActivity")) {
					mainActivity.finish();
				}
			}
		} catch (Exception ex) {
		}
	}

	@ReactMethod
	public void startActivityByString(String path, ReadableMap data) {
		try {
			Activity mainActivity = this.getCurrentActivity();
			if (mainActivity != null) {
				// path must be a fully qualified class name, and data is passed to
				// FormatUtils.formatIntent to fill the intent's extras.
				Class<?> toActivity = Class.forName(path);
				Intent intent = new Intent(mainActivity, toActivity);
				FormatUtils.formatIntent(intent, data);
				mainActivity.startActivity(intent);
				// Opening MainActivity replaces the current screen instead of stacking on it.
				if (path.equals(mainActivity.getPackageName() + ".MainActivity")) {
					mainActivity.finish();
				}
			}
		} catch (Exception ex) {
			// Rethrowing as this bridge exception makes a bad class name visible to JavaScript
			// instead of failing silently.
			throw new JSApplicationIllegalArgumentException(
				"Could not open the activity : " + ex.getMessage());
		}
	}

	/**
	 * PDA内置打印
	 *
	 * @param text
	 *          打印内容
	 * @param textSize
	 *          打印文字大小
	 * @param isHorizontalCenter
	 *          打印文字是否居中
	 * @param isBold
	 *          打印文字是否加粗
	 */
	@ReactMethod
	public void printPDA(String text, float textSize, boolean isHorizontalCenter, boolean isBold) {
		// Passes the arguments unchanged to the AidlUtil singleton, which owns the connection to
		// the built-in printer.
		AidlUtil.getInstance().printText(text, textSize, isHorizontalCenter, isBold);
	}

	/**
	 * PDA内置打印QR码，大小为0时使用5，纠错等级为0时使用3
	 *
	 * @param data 二维码内容
	 * @param modulesize 大小
	 * @param errorlevel 纠错等级
	 */
	@ReactMethod
	public void printQr(String data, int modulesize, int errorlevel) {
		// Zero means "use the default": printQr(data, 0, 0) prints with size 5 and level 3, while
		// nonzero values pass through unchanged.
		modulesize = modulesize == 0 ? 5 : modulesize;
		errorlevel = errorlevel == 0 ? 3 : errorlevel;

		AidlUtil.getInstance().printQr(data, modulesize, errorlevel);
	}

	/**
	 * 打印换行
	 *
	 * @param linenumber 换行数
	 */
	@ReactMethod
	public void printEnter(int linenumber) {
		AidlUtil.getInstance().lineWrap(linenumber);
	}

	/**
	 * Runs on the calling thread and blocks while connecting and printing. The callback receives
	 * "success" or "fail"; the returned string matches it, except on an exception, when it carries
	 * the exception message.
	 */
	@ReactMethod
	public String printTextAndBarcodeByBluetooth(
		String title,
		String barcode,
		String memberName,
		String targetTime,
		boolean isBroder,
		String address,
		Callback callback) {
		try {
			api = MainActivity.api;
			// openPrinterSync blocks until the connection succeeds or fails; on failure nothing is
			// drawn.
			if (!api.openPrinterSync(address)) {
				callback.invoke("fail");
				return "fail";
			}

			// Starts a 50 by 40 label, so x = 25 in the drawText calls below is the horizontal
			// middle of the label.
			api.startJob(50.0, 40.0, 0);
			api.setItemVerticalAlignment(1);
			api.setItemHorizontalAlignment(1);
			if (isBroder) {
				// A border from (2, 2) that is 46 wide and 36 high ends at (48, 38), leaving a
				// 2-unit margin inside the 50 by 40 label.
				api.drawRectangle(2.,2.,46.,36.,0.5);
			}
			api.drawText(title, 25.,6.,0.,0., 5.);
			api.drawText(memberName, 25., 31., 0., 0., 3.3);
			api.drawText(targetTime, 25., 35., 0., 0., 3.3);
			// An 18-unit QR code at x = 16 spans 16 to 34, so its centre is at 25. It spans y = 10
			// to 28, between the title at 6 and the text lines at 31 and 35.
			api.draw2DQRCode(barcode, 16., 10., 18.);
			api.commitJob();

			callback.invoke("success");
			return "success";
		} catch (Exception e) {
			long timestamp = System.currentTimeMillis();
			String time = formatter.format(new Date());
			String fileName = "error-" + time + "-" + timestamp + ".log";
			// The log is only written when external storage is mounted, and write errors are
			// ignored, so the callback below always runs.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/crashs/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(path + fileName);
					fos.write(e.getMessage().getBytes());
					fos.flush();
				} catch (Exception ex) {
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
					} catch (Exception ex) {
					}
				}
			}

			callback.invoke("fail");

			return e.getMessage();
		}
	}

	/**
	 * 打印
	 * @param title 标题
	 * @param barcode 多个条码 以逗号隔开，每个条码打印一张
	 * @param detailMessage 上方文字
	 * @param userName 下方文字
	 * @param isBroder 外层是否绘制边框
	 * @param PrinterAddress 打印机连接地址
	 * @param callback 返回函数
	 */
	@ReactMethod
	public void printBarcodeByAddress(
		String title,
		String barcode,
		String detailMessage,
		String userName,
		boolean isBroder,
		String PrinterAddress, Callback callback) {
		// Works on a new thread so the bridge is not blocked while connecting. Each path out of
		// run() ends with exactly one callback call carrying a JSON object with status and
		// message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonObject json=new JsonObject();
				// status stays false unless every label job below has been committed.
				json.addProperty("status",false);

				try {
					api = MainActivity.api;
					// PrinterAddress is a JSON-serialised IDzPrinter.PrinterAddress, such as one
					// entry from the list returned by getAllPrinterAddress.
					IDzPrinter.PrinterAddress printerAddress = gson.fromJson(PrinterAddress, IDzPrinter.PrinterAddress.class);
					if (!api.openPrinterByAddressSync(printerAddress)) {
						json.addProperty("message","打印机连接失败!");
						callback.invoke(json.toString());
						return;
					}
					// One label per comma-separated value: "A,B,C" prints three labels. An empty
					// string still prints one label, because splitting "" yields [""].
					String[] barcodeArray = barcode.split(",");
					for (int i = 0;i < barcodeArray.length;i++) {
						api.startJob(50.0, 40.0, 0);
						api.setItemVerticalAlignment(1);
						api.setItemHorizontalAlignment(1);
						if (isBroder) {
							api.drawRectangle(2.,2.,46.,36.,0.5);
						}
						api.drawText(title, 25.,6.,0.,0., 5.);
						api.drawText(detailMessage, 25., 31., 0., 0., 3.3);
						api.drawText(userName, 25., 35., 0., 0., 3.3);
						api.draw2DQRCode(barcodeArray[i], 16., 10., 18.);
						api.commitJob();
					}

					json.addProperty("status",true);
					// Success means the jobs were handed to the printer, not that printing has
					// finished.
					json.addProperty("message","打印中..");
					callback.invoke(json.toString());
				} catch (Exception e) {
					json.addProperty("message",e.getMessage());

					callback.invoke(json.toString());
				}
			}
		}).start();
	}
	/**
	 * 获取所有打印机的地址
	 * @param deviceModel 打印机型号
	 * @param callback 返回函数
	 */
	@ReactMethod
	public void getAllPrinterAddress(String deviceModel, Callback callback) {
		api = MainActivity.api;
		// Runs synchronously and returns the list as a JSON array, without checking whether each
		// printer can be reached.
		List<IDzPrinter.PrinterAddress> printerAddressList = api.getAllPrinterAddresses(deviceModel);

		callback.invoke(gson.toJson(printerAddressList));
	}

	/**
	 * 获取所有打印机中能连接成功的地址
	 * @param deviceModel 打印机型号
	 * @param callback 返回函数
	 */
	@ReactMethod
	public void getAllPrinterAddressConnect(String deviceModel, Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				api = MainActivity.api;
				ResultBean result = new ResultBean(true,"");
				//先判断蓝牙是否打开关闭
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					result.Error("当前设备不支持蓝牙!");
					callback.invoke(gson.toJson(result));
					return;
				}
				if (!mBluetoothAdapter.isEnabled()) {
					result.Error("蓝牙未打开!");
					callback.invoke(gson.toJson(result));
					return;
				}
				List<IDzPrinter.PrinterAddress> printerAddressList = api.getAllPrinterAddresses(deviceModel);
				List<IDzPrinter.PrinterAddress> addressList = new ArrayList<>();
				// Each address is opened in turn with a blocking connect, so the total time grows
				// with the number of addresses; only the ones that connect are returned.
				for(int i=0;i<printerAddressList.size();i++) {
					IDzPrinter.PrinterAddress printerAddress = printerAddressList.get(i);
					if (api.openPrinterByAddressSync(printerAddress)) {
						addressList.add(printerAddress);
					}
				}

				result.Ok(addressList);
				callback.invoke(gson.toJson(result));
			}
		}).start();
	}

	/**
	 * 获取打印机信息
	 * @param callback 返回函数
	 */
	@ReactMethod
	public void getPrinterInfo(Callback callback) {
		api = MainActivity.api;
		// Passes the library's printer info straight to JavaScript, on the calling thread.
		callback.invoke(api.getPrinterInfo());
	}

	//正在搜索打印机
	private boolean isSearch = false;

	/**
	 * 搜索打印机
	 * @param callback 返回函数
	 */
	@ReactMethod
	public void searchPrinter(Callback callback) {
		// Classic Bluetooth discovery. Each newly found supported printer is sent at once as a
		// "searchPrinter" event, and the callback receives the full list when the search ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				api = MainActivity.api;
				List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
				List<IDzPrinter.PrinterAddress> printerAddressList = new ArrayList<>();
				isSearch = true;
				final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {// 广播接收器，接收蓝牙搜索结果
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (action.equals(BluetoothDevice.ACTION_FOUND)) {
							BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							// Discovery can report the same device more than once; BluetoothDevice
							// equality compares addresses, so each printer is added only once.
							if (foundDevices.indexOf(device) == -1) {
								if (api.isDeviceSupported(device, "")) {
									//这个过程中可以通过device.getName()，device.getAddress()等接口，显示搜索到的打印机信息
									IDzPrinter.PrinterAddress printerAddress =
										new IDzPrinter.PrinterAddress(
												device.getName(), //打印机在客户端显示的名称，这里用蓝牙的名称
												device.getAddress(), //打印机连接所需地址信息，这里用蓝牙地址
												IDzPrinter.AddressType.SPP
										);
									receiver.sendEvent("searchPrinter", gson.toJson(printerAddress));
									foundDevices.add(device);
									printerAddressList.add(printerAddress);
								}
							}
						} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {//搜索完成时的广播
							isSearch = false;
						}
					}
				};

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
				intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				// The receiver is registered before discovery starts so early results are not
				// missed, and it is unregistered once waiting ends.
				context.registerReceiver(discoveryReceiver, intentFilter);
				BluetoothAdapter.getDefaultAdapter().startDiscovery();

				int timeout = 0;

				// If the finished broadcast never arrives, the wait still ends after 60 one-second
				// sleeps.
				while(isSearch && timeout < 60) {
					try {
						Thread.sleep(1000);
						timeout += 1;
					} catch(InterruptedException e) {
						e.printStackTrace();
						isSearch = false;
					}
				}
				context.unregisterReceiver(discoveryReceiver);
				callback.invoke(gson.toJson(printerAddressList));
			}
		}).start();
	}

	//正在搜索打印机
	private boolean isSearchLe = false;

	/**
	 * Created once in the instance initializer and reused on every call, so stopScan(scanCallback)
	 * can stop a scan left running by an earlier call.
	 */
	private ScanCallback scanCallback;
	/**
	 * Filled and aged by scanCallback; cleared at the start of each searchPrinterLe so results
	 * from an earlier scan do not carry over.
	 */
	private List<BluetoothDeviceBean> deviceBeanList = new ArrayList<>();
	@ReactMethod
	public void searchPrinterLe(Callback callback) {
		// The callback receives two arguments: false with an error ResultBean, or true with the
		// ResultBean holding the printers found.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					//Android6.0及以上需要动态获取定位权限
					if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// 没有获取到权限，那么就申请权限
						EasyPermissions.requestPermissions(MainActivity.mainActivity, 1, Manifest.permission.ACCESS_COARSE_LOCATION);
					}
				}
				ResultBean result = new ResultBean(false,"");

				api = MainActivity.api;
				deviceBeanList.clear();
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter == null) {
					result.Error("当前设备不支持蓝牙!");
					callback.invoke(false,gson.toJson(result));
					return;
				}
				if (!bluetoothAdapter.isEnabled()) {
					result.Error("蓝牙未开启!");
					callback.invoke(false,gson.toJson(result));
					return;
				}
				BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

				// An empty filter list applies no filtering, so every advertisement reaches the
				// callback.
				ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();

				ScanSettings scanSettings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.build();
				// Stopping first matters because the platform rejects startScan with a callback
				// that is already registered for a running scan.
				bluetoothLeScanner.stopScan(scanCallback);
				bluetoothLeScanner.startScan(filters, scanSettings, scanCallback);
				isSearchLe = true;
				int timeout = 0;
				// Ends after about 60 one-second sleeps. isSearchLe is shared with
				// searchAdapterPrinterLe, whose 10-second countdown, or its finding every paired
				// printer, also clears it and ends this wait early.
				while(isSearchLe) {
					try {
						timeout += 1;
						if (timeout == 60) {
							isSearchLe = false;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				bluetoothLeScanner.stopScan(scanCallback);
				List<IDzPrinter.PrinterAddress> addressList = new ArrayList<>();
				// Only devices that survived the aging in scanCallback are reported.
				for (BluetoothDeviceBean deviceBean: deviceBeanList) {
					addressList.add(new IDzPrinter.PrinterAddress(
						deviceBean.getDevice().getName(),
						deviceBean.getDevice().getAddress(),
						IDzPrinter.AddressType.SPP
					));
				}
				result.Ok(addressList);
				callback.invoke(true,gson.toJson(result));
			}
		}).start();
	}

	private boolean isSearchAdapterLe = false;

	/**
	 * 搜索已配对的打印机
	 * @param callback 返回函数
	 */
	@ReactMethod
	public void searchAdapterPrinterLe(Callback callback) {
		new Thread(new Runnable() {
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					//Android6.0及以上需要动态获取定位权限
					if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// 没有获取到权限，那么就申请权限
						EasyPermissions.requestPermissions(MainActivity.mainActivity, 1, Manifest.permission.ACCESS_COARSE_LOCATION);
					}
				}
				ResultBean result = new ResultBean(false,"");

				api = MainActivity.api;
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter == null) {
					result.Error("当前设备不支持蓝牙!");
					callback.invoke(false,gson.toJson(result));
					return;
				}
				if (!bluetoothAdapter.isEnabled()) {
					result.Error("蓝牙未开启!");
					callback.invoke(false,gson.toJson(result));
					return;
				}
				BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

				ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
				List<IDzPrinter.PrinterAddress> addressList = new ArrayList<>();
				// Fetched once before the scan starts; printers paired during the scan are not
				// matched.
				List<IDzPrinter.PrinterAddress> adapterAddressList = api.getAllPrinterAddresses("");
				ScanSettings scanSettings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.build();

				ScanCallback adapterScanCallback = new ScanCallback() {
					@Override
					public void onScanResult(int callbackType, ScanResult result) {
						super.onScanResult(callbackType, result);
						BluetoothDevice bluetoothDevice = result.getDevice();
						// Matching is by name, so advertisements without a name cannot match and
						// are skipped.
						if (bluetoothDevice.getName() == null) {
							return;
						}
						for (IDzPrinter.PrinterAddress printerAddress: adapterAddressList){
							if (bluetoothDevice.getName().equals(printerAddress.shownName)) {
								IDzPrinter.PrinterAddress address = new IDzPrinter.PrinterAddress(
									bluetoothDevice.getName(),
									bluetoothDevice.getAddress(),
									IDzPrinter.AddressType.SPP
								);
								if (addressList.indexOf(address) == -1) {
									addressList.add(address);
									receiver.sendEvent("searchAdapterPrinterLe", gson.toJson(addressList));
								}
								// Finding as many printers as the paired list holds clears
								// isSearchLe, which ends the wait below before the 10-second
								// limit.
								if (addressList.size() == adapterAddressList.size()) {
									isSearchLe = false;
								}
							}
						}
					}
				};
				bluetoothLeScanner.stopScan(adapterScanCallback);
				bluetoothLeScanner.startScan(filters, scanSettings, adapterScanCallback);
				isSearchLe = true;
				int timeout = 0;
				// At most 10 seconds, counted in one-second sleeps; ends once every paired printer
				// has been found.
				while(isSearchLe) {
					try {
						timeout += 1;
						if (timeout == 10) {
							isSearchLe = false;
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				bluetoothLeScanner.stopScan(adapterScanCallback);
				result.Ok(addressList);
				callback.invoke(true,gson.toJson(result));
			}
		}).start();
	}

	@ReactMethod
	public void readIDCard() {
	}

	{
		//扫描蓝牙回调
		scanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				super.onScanResult(callbackType, result);
				BluetoothDevice bluetoothDevice = result.getDevice();
				// Unsupported devices return here, so they neither age the list nor trigger
				// events.
				if (!api.isDeviceSupported(bluetoothDevice, "")) return;
				boolean isExist = false;
				for (BluetoothDeviceBean bluetoothDeviceBean : deviceBeanList) {
					bluetoothDeviceBean.setCount(bluetoothDeviceBean.getCount() - 1);
					if (bluetoothDeviceBean.getDevice().getAddress().equals(bluetoothDevice.getAddress())) {
						bluetoothDeviceBean.setCount(5);
						isExist = true;
					}
				}
				boolean isChange = false;
				if (!isExist) {
					deviceBeanList.add(new BluetoothDeviceBean(bluetoothDevice));
					isChange = true;
				}
				Iterator<BluetoothDeviceBean> items = deviceBeanList.iterator();
				while (items.hasNext()) {
					if (items.next().getCount() < -1 ) {
						items.remove();
						isChange = true;
					}
				}
				// An event is sent only when a device joins or leaves the list, not for every
				// advertisement.
				if (isChange) {
					List<IDzPrinter.PrinterAddress> addressList = new ArrayList<>();
					for (BluetoothDeviceBean deviceBean: deviceBeanList) {
						addressList.add(new IDzPrinter.PrinterAddress(
							deviceBean.getDevice().getName(),
							deviceBean.getDevice().getAddress(),
							IDzPrinter.AddressType.SPP
						));
					}
					receiver.sendEvent("searchPrinterLe", gson.toJson(addressList));
				}

			}
		};
	}
}
