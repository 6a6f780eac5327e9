/*
 * Stand-in for the interface of the PDA's built-in printer service, which runs on the device
 * itself. It holds only the calls that AidlUtil makes and the Intent it binds with, and connects
 * only to a binder in the same process.
 */
package pda.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPrinterService extends IInterface {
	String ACTION = "pda.printer.IPrinterService";
	String PACKAGE = "pda.printer";

	void printText(String text, float size, boolean isHorizontalCenter, boolean isBold) throws RemoteException;

	void printQRCode(String data, int modulesize, int errorlevel) throws RemoteException;

	void lineWrap(int n) throws RemoteException;

	abstract class Stub extends Binder implements IPrinterService {
		public Stub() {
			attachInterface(this, ACTION);
		}

		public static IPrinterService asInterface(IBinder binder) {
			// A binder from another process gives null here, whereas a generated AIDL Stub would
			// wrap it in a proxy.
			return binder == null ? null : (IPrinterService) binder.queryLocalInterface(ACTION);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
