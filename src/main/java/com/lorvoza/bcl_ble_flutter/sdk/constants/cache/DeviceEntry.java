/*
 * Pairs a Bluetooth device with a millisecond timestamp; DeviceCache compares that timestamp with
 * System.currentTimeMillis to decide expiry, and renews it by creating a new entry rather than
 * calling the setters.
 */
package com.lorvoza.bcl_ble_flutter.sdk.constants.cache;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceEntry implements Serializable {
    private BluetoothDevice device;
    private long timestamp;

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setDevice(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DeviceEntry(BluetoothDevice bluetoothDevice, long timestamp) {
        this.device = bluetoothDevice;
        this.timestamp = timestamp;
    }
}
