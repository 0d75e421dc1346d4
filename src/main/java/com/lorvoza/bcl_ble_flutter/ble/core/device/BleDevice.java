/*
 * Wraps an Android BluetoothDevice together with what was seen when it was scanned: the raw scan
 * record, the signal strength, and a local name taken from that record. Address and name are read
 * live from the wrapped device, while the scan fields start null and are filled only through the
 * setters. matches checks the device against optional name, address and local name criteria in a
 * fixed order.
 */
package com.lorvoza.bcl_ble_flutter.ble.core.device;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;

import java.util.Objects;

public class BleDevice {

    private BluetoothDevice device;

    private byte[] scanRecord;
    private Integer rssi;
    private String localName;

    /**
     * The field is assigned before the null check, but a null argument still throws before
     * construction finishes, so getAddress and getName always see a device.
     */
    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
        Objects.requireNonNull(bluetoothDevice, "bluetoothDevice can't be null!!");
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public Integer getRssi() {
        return rssi;
    }

    public String getLocalName() {
        return localName;
    }

    public String getName() {
        return device.getName();
    }

    /**
     * name, address, localName 是三个指标，按顺序判断：
     *
     * 设备名称（忽略大小写）包含给定的name 返回true
     * 设备地址去掉":"后与给定地址相同（忽略大小写） 返回true
     * 否则两个localName都不为空时，比较localName是否相同（忽略大小写）
     * @param name
     * @param address
     * @param localName
     * @return
     */
    public boolean matches(String name, String address, String localName) {
        // A blank criterion skips the test; the match is a case-insensitive substring, so a device
        // named "Sensor-01" matches name "sensor".
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(this.getName()) && this.getName().toUpperCase().contains(name.toUpperCase())) {
            return true;
        }

        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(this.getAddress()) && (this.getAddress().replace(":", "").equalsIgnoreCase(address.replace(":", "")))) {
            return true;
        }

        // Reached only when name and address did not match; a blank criterion or an unset
        // localName falls through to false.
        if (!TextUtils.isEmpty(localName) && !TextUtils.isEmpty(this.localName)) {
            return this.localName.equalsIgnoreCase(localName);
        }

        return false;

    }

    /**
     * 截去scanRecord最后一个
     *
     * @param scanRecord
     */
    public void setScanRecord(byte[] scanRecord) {
        // A null record, or one of length 0 or 1, leaves the previous scanRecord and localName
        // unchanged; for a 5-byte record, bytes 0 to 3 are kept.
        if (scanRecord != null && scanRecord.length > 1) {
            this.scanRecord = ByteUtils.copyOfRange(scanRecord, 0, scanRecord.length - 1);
            // Decodes every kept byte with the platform default charset, so localName is the whole
            // trimmed record as text.
            this.localName = new String(this.scanRecord);   // 注意：  this.scanRecord 是截取后的
        }
    }

    public void setRssi(Integer rssi) {
        this.rssi = rssi;
    }
}
