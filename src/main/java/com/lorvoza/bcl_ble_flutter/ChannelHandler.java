package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.h0;

import c.a.d.a.d_2;
import c.a.d.a.l;
import c.a.d.a.m;

/**
 * Serves the channel "bcl_ble_flutter": the lock calls go to LockBleManager, the permission and
 * Bluetooth prompts to the helpers of the bound activity. Each call's result answers once; scan
 * results that come after it go to Dart as "onScanResult" calls on the same channel.
 */
public class ChannelHandler implements m.c_2 {

    private final m channel;
    private final LockBleManager manager;
    private PermissionHelper permissionHelper;
    private BluetoothHelper bluetoothHelper;

    public ChannelHandler(Context context, d_2 messenger) {
        manager = new LockBleManager(context);
        channel = new m(messenger, "bcl_ble_flutter");
        channel.f(this);
    }

    void attachActivity(Activity activity, PermissionHelper.PermissionListenerRegistrar permissionRegistrar,
                        PermissionHelper.ActivityResultRegistrar activityResultRegistrar) {
        permissionHelper = new PermissionHelper(activity, permissionRegistrar);
        bluetoothHelper = new BluetoothHelper(activity, activityResultRegistrar);
    }

    void detachActivity() {
        permissionHelper = null;
        bluetoothHelper = null;
    }

    void release() {
        channel.f(null);
        manager.dispose2();
    }

    @Override
    public void onMethodCall(@h0 l call, @h0 m.d_2 result) {
        switch (call.a) {
            case "requestPermissions":
                if (permissionHelper == null) {
                    result.a("NO_ACTIVITY", "no activity to ask through", null);
                } else {
                    permissionHelper.request(new BoolResultAdapter(result));
                }
                break;
            case "enableBluetooth":
                if (bluetoothHelper == null) {
                    result.a("NO_ACTIVITY", "no activity to ask through", null);
                } else {
                    bluetoothHelper.enable(new BoolResultAdapterB(result));
                }
                break;
            case "setConfig":
                LockConfig config = new LockConfig();
                config.moduleId = text(call, "moduleId");
                config.deviceAddress = text(call, "deviceAddress");
                config.masterId = text(call, "masterId");
                config.password = text(call, "password");
                manager.setConfig(config);
                result.b(true);
                break;
            case "startScan":
                boolean[] answered = {false};
                manager.startScanDevice(args -> {
                    if (answered[0]) {
                        channel.c("onScanResult", args);
                    } else {
                        answered[0] = true;
                        result.b(args);
                    }
                }, (code, message) -> {
                    if (!answered[0]) {
                        answered[0] = true;
                        result.a(code, message, null);
                    }
                });
                break;
            case "stopScan":
                manager.stopScan(result::b);
                break;
            case "connect":
                manager.connect(result::b, (code, message) -> result.a(code, message, null));
                break;
            case "sendCommand":
                manager.sendCommand(((Number) call.a("command")).intValue(), result::b,
                        (code, message) -> result.a(code, message, null));
                break;
            case "disconnect":
                manager.disconnect(result::b);
                break;
            default:
                result.c();
        }
    }

    private static String text(l call, String key) {
        Object value = call.a(key);
        return value == null ? null : String.valueOf(value);
    }
}
