package com.lorvoza.bcl_ble_flutter.ble.core.connect;

import com.lorvoza.bcl_ble_flutter.ble.core.device.BleDevice;

/**
 * Events of a BleScanner.
 */
public interface ScanListener {
    void onScanStart();

    /** The scan's time is up (after onScanStopped). */
    void onScanFinished();

    void onUnsupported();

    void onDeviceFound(BleDevice device);

    void onBluetoothOff();

    /** A running scan stopped, for whatever reason. */
    void onScanStopped();

    void onError(String message);
}
