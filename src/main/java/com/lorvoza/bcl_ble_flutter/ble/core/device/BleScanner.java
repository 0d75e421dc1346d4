/*
 * Runs one timed BLE scan at a time and reports each accepted device once per scan to a
 * ScanListener. scan() checks the adapter, clears the found set, sets the scanning flag, posts the
 * timeUp runnable on the main looper and starts the platform scan. Results pass through onResult,
 * which drops late results, filtered-out devices and addresses already reported. The scan ends
 * through timeUp, setEnabled(false) or the platform's failure callback, and stop() is the only
 * path that calls stopScan and onScanStopped.
 */
package com.lorvoza.bcl_ble_flutter.ble.core.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvoza.bcl_ble_flutter.ble.core.connect.ScanListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Scans with BluetoothLeScanner for a given time and reports each device its filter accepts once
 * a scan. A filter that names nothing (no name, address or manufacturer data) accepts every device.
 */
public class BleScanner {
    private final Context context;
    private final ScanListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Addresses reported during the current scan; scan() clears it at each start, and reset() also
     * clears it between scans.
     */
    private final Set<String> found = new HashSet<>();
    private DeviceFilter filter;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            // stop() runs first, so the listener sees onScanStopped before onScanFinished.
            stop();
            listener.onScanFinished();
        }
    };

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onResult(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // On failure only the flag and timer are cleared; neither stopScan nor onScanStopped
            // is called, and no onScanFinished follows.
            scanning = false;
            handler.removeCallbacks(timeUp);
            listener.onError("scan failed: " + errorCode);
        }
    };

    public BleScanner(Context context, ScanListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setFilter(DeviceFilter filter) {
        this.filter = filter;
    }

    /** Clears the filter and the devices already reported. */
    public void reset() {
        filter = null;
        found.clear();
    }

    /** false stops a running scan. */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            stop();
        }
    }

    /** Scans for ms milliseconds; does nothing while a scan runs. */
    public void scan(long ms) {
        if (scanning) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onUnsupported();
            return;
        }
        // The scanner is fetched and stored here, so stop() uses the same instance that started
        // this scan.
        if (!adapter.isEnabled() || (scanner = adapter.getBluetoothLeScanner()) == null) {
            listener.onBluetoothOff();
            return;
        }
        found.clear();
        scanning = true;
        listener.onScanStart();
        handler.postDelayed(timeUp, ms);
        scanner.startScan(callback);
    }

    private void stop() {
        if (!scanning) {
            return;
        }
        scanning = false;
        handler.removeCallbacks(timeUp);
        // stopScan is skipped while Bluetooth is off, but the flag is still cleared and the
        // listener is still told.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            scanner.stopScan(callback);
        }
        listener.onScanStopped();
    }

    private void onResult(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        byte[] raw = record == null ? null : record.getBytes();
        // found.add runs last, so only accepted devices are recorded; a second result for the same
        // address makes add return false and is dropped.
        if (!scanning || !accepts(device.getName(), device.getAddress(), record, raw) || !found.add(device.getAddress())) {
            return;
        }
        BleDevice bleDevice = new BleDevice(device);
        bleDevice.setScanRecord(raw);
        bleDevice.setRssi(result.getRssi());
        listener.onDeviceFound(bleDevice);
    }

    private boolean accepts(String name, String address, ScanRecord record, byte[] raw) {
        if (filter == null || (TextUtils.isEmpty(filter.getTargetName()) && TextUtils.isEmpty(filter.getTargetAddress())
                && filter.getManufacturer() == null)) {
            return true;
        }
        // With no manufacturerId the filter sees the whole raw record; otherwise it sees only the
        // data stored under that id, or null when the record lacks it.
        byte[] bytes = filter.manufacturerId == null ? raw : record == null ? null : record.getManufacturerSpecificData(filter.manufacturerId);
        return filter.isTarget(name, address, bytes);
    }
}
