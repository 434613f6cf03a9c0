/*
 * Pairs a BluetoothDevice with a name and a signal strength. Equality and the hash both depend
 * only on the device address. Two entries for the same device with different rssi values are
 * therefore equal and share a hash, so list lookups and hash sets treat them as one device.
 * AddressComparator holds a bare address, so it can be compared directly against entries.
 */
package com.evtelin.yotaapp.activity.center.healthy;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device together with its name and signal strength.
 */
public class ExtendedBluetoothDevice {
		public BluetoothDevice device;
		public String name;
		public int rssi;
        
		public ExtendedBluetoothDevice(BluetoothDevice device, String name,
				int rssi) {
			super();
			this.device = device;
			this.name = name;
			this.rssi = rssi;
		}
		
		/**
		 * Comparator that compares addresses of two devices.
		 */
		public static class AddressComparator {
			public String address;

			@Override
			public boolean equals(final Object o) {
				if (o instanceof ExtendedBluetoothDevice) {
			        final ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
					// address must be set and device non-null, or this throws a
					// NullPointerException.
					return address.equals(that.device.getAddress());
				}
				return super.equals(o);
			}
		}

		@Override
		public boolean equals(final Object o) {
			if (o instanceof ExtendedBluetoothDevice) {
		        final ExtendedBluetoothDevice that = (ExtendedBluetoothDevice) o;
				return this.device.getAddress().equals(that.device.getAddress());
			}
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			// Hashing the address keeps hashCode consistent with equals.
			return this.device.getAddress().hashCode();
		}
	}
