package com.lorvoza.bcl_ble_flutter.ble.core.device.legacy;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;

/**
 * A legacy (module 1001) lock; its command is ModuleResponse.
 */
public class LegacyBleLock extends LockDevice {
    public LegacyBleLock(Context context, BluetoothDevice device) {
        super(context, device);
    }
}
