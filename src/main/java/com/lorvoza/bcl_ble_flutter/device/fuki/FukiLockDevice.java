package com.lorvoza.bcl_ble_flutter.device.fuki;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;

/**
 * A Fuki lock (modules 1002, 1004): once notifications are on, it sends its session key and
 * expects log-in. Its command is FukiLockCommand.
 */
public class FukiLockDevice extends LockDevice {
    public FukiLockDevice(Context context, BluetoothDevice device) {
        super(context, device);
    }
}
