package com.lorvoza.bcl_ble_flutter.ble.core.device.tl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;

/**
 * A TL lock (modules 1003, 1005, 1006, 100501): connected once notifications are on, which it
 * reports as "enableSender". Its command is LockCommand.
 */
public class LockRequest extends LockDevice {
    public LockRequest(Context context, BluetoothDevice device) {
        super(context, device);
    }

    @Override
    protected void onNotifyEnabled() {
        report("enableSender", new BaseInfo(true));
    }
}
