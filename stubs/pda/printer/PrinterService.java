/*
 * Stand-in for the PDA's printer device service: it writes each thing it prints as one line to
 * standard output.
 */
package pda.printer;

public class PrinterService extends IPrinterService.Stub {
	@Override
	public void printText(String text, float size, boolean isHorizontalCenter, boolean isBold) {
		System.out.println("PDA printer: text size " + size + (isHorizontalCenter ? " centred" : "")
			+ (isBold ? " bold" : "") + ": " + text);
	}

	@Override
	public void printQRCode(String data, int modulesize, int errorlevel) {
		System.out.println("PDA printer: QR size " + modulesize + " level " + errorlevel + ": " + data);
	}

	@Override
	public void lineWrap(int n) {
		System.out.println("PDA printer: " + n + " line feeds");
	}
}
