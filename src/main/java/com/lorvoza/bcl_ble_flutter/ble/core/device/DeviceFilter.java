/*
 * Decides whether a scanned device is wanted, using a target name, a target address, or a
 * manufacturer byte prefix. The manufacturer constructor sets only manufacturer data; the other
 * two set only name and address, optionally passing them through an AddressFormatter first, and
 * upper-case the address. isTarget tries name containment, then case-insensitive address equality,
 * then the manufacturer prefix; matchesNameOrAddress applies just the first two tests.
 */
package com.lorvoza.bcl_ble_flutter.ble.core.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.ble.core.address.AddressFormatter;
import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.util.BleLog;

/**
 * BleDevice的筛选器
 */
public class DeviceFilter {
    private String targetName;  //给定筛选 中包含的名称 包含即返回true
    /**
     * Left null when the constructor argument is empty, which disables the address test.
     */
    private String targetAddress;  //给定筛选的地址  地址相同  返回true
    private String manufacturer; // 厂商数据，isTarget 中按字节前缀匹配
    public byte[] manufacturerBytes;  // manufacturer 的字节
    /**
     * Boxed, so it stays null for filters built from a name and address.
     */
    public Integer manufacturerId;

    /**
     * @param manufacturerId
     * @param manufacturerData 去掉首尾空白后作为 manufacturer，用于isTarget中的字节匹配
     */
    public DeviceFilter(int manufacturerId, String manufacturerData) {
        // A null manufacturerData throws here. The bytes use the platform default charset.
        this.manufacturer = manufacturerData.trim();
        this.manufacturerBytes = manufacturer.getBytes();
        this.manufacturerId = manufacturerId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * name包含targetName, 或者 address和targetAddress 一样的时候返回true
     */
    boolean matchesNameOrAddress(String name, String address) {
        // Unlike BleDevice.matches, this containment test is case-sensitive.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(targetName) && name.contains(targetName)) {
            return true;
        }
        return !TextUtils.isEmpty(targetAddress) && targetAddress.equalsIgnoreCase(address);
    }

    /**
     * address 不能为空
     * 名称包含targetName；或者地址相同 返回true
     * 否则 bytes 以 manufacturerBytes 开头时 返回true
     * @return
     */

    boolean isTarget(String name, @NonNull String address, byte[] bytes) {
        // An empty address rejects the device before any test runs, even if its name or
        // manufacturer data would match.
        if (TextUtils.isEmpty(address)) {
            BleLog.log("isTarget address is null !!! this is no permitted");
            return false;
        }

        // name包含targetName, 或者 address和targetAddress 一样的时候
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(targetName) && name.contains(targetName)) {
            return true;
        }
        if (!TextUtils.isEmpty(targetAddress) && targetAddress.equalsIgnoreCase(address)) {
            return true;
        }

        // Filters built from a name and address leave manufacturerBytes null, so only the first
        // two tests can succeed for them.
        if(bytes==null || this.manufacturerBytes==null){
            return false;
        }
        // Compares the leading manufacturerBytes.length bytes, e.g. manufacturerBytes {0x01, 0x02}
        // is checked against the first two bytes of the given data.
        return  ByteUtils.prefixMatches(this.manufacturerBytes, bytes, this.manufacturerBytes.length);
    }

    @Override
    public String toString() {
        return "targetName:" + targetName + "--targetAddress:" + targetAddress + "--manu:" + manufacturer;
    }

    /**
     * 指定名称或者地址，将地址全部切换为大写的
     * @param targetName
     * @param targetAddress
     */
    public DeviceFilter(String targetName, String targetAddress) {
        this.targetName = targetName;
        if (!TextUtils.isEmpty(targetAddress)) {
            this.targetAddress = targetAddress.toUpperCase();
        }
    }

    /**
     * 指定名称或者地址，先经 formatter 处理，地址再切换为大写的
     *
     * @param targetName
     * @param targetAddress
     * @param formatter
     */
    public DeviceFilter(String targetName, String targetAddress, @NonNull AddressFormatter formatter) {
        // The name is always passed to the formatter, even when empty, while the address is
        // formatted only when non-empty.
        this.targetName = formatter.formatName(targetName);
        if (!TextUtils.isEmpty(targetAddress)) {
            // Upper-casing applies to whatever the formatter returns, and a null return would
            // throw a NullPointerException here.
            this.targetAddress = formatter.formatAddress(targetAddress).toUpperCase();
        }
    }


}
