/*
 * Keeps one shared map from Bluetooth address to a device and the time it was stored or last read.
 * A lookup within an hour renews that time, so a device read at least hourly stays cached; an
 * older entry is treated as a miss and is removed only when read or removed explicitly.
 */
package com.lorvoza.bcl_ble_flutter.sdk.constants.cache;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache {
    /**
     * One hour in milliseconds; an entry read exactly this long after its timestamp is already
     * expired, since the check uses strict less-than.
     */
    private static final long EXPIRY_MS = 3600000L;
    
    private ConcurrentHashMap<String, DeviceEntry> entries = new ConcurrentHashMap<>();

    // Removes only this entry, not one stored for the address meanwhile.
    private void removeEntry(@NonNull String address, DeviceEntry entry) {
        this.entries.remove(address, entry);
    }

    public static DeviceCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void clear() {
        this.entries.clear();
    }

    public void removeDevice(@NonNull BluetoothDevice bluetoothDevice) {
        this.entries.remove(bluetoothDevice.getAddress());
    }

    public void removeAddresses(@NonNull String... addresses) {
        for (String address : addresses) {
            if (!TextUtils.isEmpty(address)) {
                this.entries.remove(address);
            }
        }
    }

    // Returns the cached device and refreshes its timestamp, or drops it once it has expired
    public BluetoothDevice getDevice(@NonNull String address) {
        DeviceEntry deviceEntry = this.entries.get(address);
        if (deviceEntry != null) {
            long timestamp = deviceEntry.getTimestamp();
            long currentTimeMillis = System.currentTimeMillis();
            BluetoothDevice device = deviceEntry.getDevice();
            if (currentTimeMillis - timestamp < EXPIRY_MS) {
                // replace acts only if the address is still mapped, so a removal made meanwhile is
                // not undone, though an entry stored meanwhile by putDevice is overwritten.
                this.entries.replace(address, new DeviceEntry(device, currentTimeMillis));
                return device;
            }
            removeEntry(address, deviceEntry);
        }
        return null;
    }

    public void putDevice(@NonNull BluetoothDevice bluetoothDevice) {
        this.entries.put(bluetoothDevice.getAddress(), new DeviceEntry(bluetoothDevice, System.currentTimeMillis()));
    }

    private static class InstanceHolder {
        private static final DeviceCache INSTANCE = new DeviceCache();
    }
}
