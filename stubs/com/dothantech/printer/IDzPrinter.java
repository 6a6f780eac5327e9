/*
 * Stand-in for the label printer SDK's printer types, which no registry serves: only what the app
 * uses.
 */
package com.dothantech.printer;

import java.util.Objects;

public interface IDzPrinter {
	enum AddressType { SPP }

	class PrinterAddress {
		public String shownName;
		public String macAddress;
		public AddressType addressType;

		public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
			this.shownName = shownName;
			this.macAddress = macAddress;
			this.addressType = addressType;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PrinterAddress)) {
				return false;
			}
			PrinterAddress other = (PrinterAddress) o;
			return Objects.equals(shownName, other.shownName) && Objects.equals(macAddress, other.macAddress)
				&& addressType == other.addressType;
		}

		@Override
		public int hashCode() {
			return Objects.hash(shownName, macAddress, addressType);
		}
	}
}
