/*
 * The constructor builds the LockBleManager and registers itself on the channel. attachActivity
 * and detachActivity create and drop the two prompt helpers, and release unregisters the handler
 * and disposes the manager. onMethodCall turns each call into a manager or helper call whose
 * callbacks answer Flutter's Result.
 */
package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the channel "bcl_ble_flutter": the lock calls go to LockBleManager, the permission and
 * Bluetooth prompts to the helpers of the bound activity. Each call's result answers once; scan
 * results that come after it go to Dart as "onScanResult" calls on the same channel.
 */
public class ChannelHandler implements MethodChannel.MethodCallHandler {

    private final MethodChannel channel;
    private final LockBleManager manager;
    /**
     * These are null until attachActivity runs and again after detachActivity; a prompt call made
     * then answers NO_ACTIVITY instead of prompting.
     */
    private PermissionHelper permissionHelper;
    private BluetoothHelper bluetoothHelper;

    public ChannelHandler(Context context, BinaryMessenger messenger) {
        manager = new LockBleManager(context);
        channel = new MethodChannel(messenger, "bcl_ble_flutter");
        channel.setMethodCallHandler(this);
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

    /**
     * The handler is removed first, so no call arrives while the manager is being disposed.
     */
    void release() {
        channel.setMethodCallHandler(null);
        manager.dispose();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "requestPermissions":
                if (permissionHelper == null) {
                    result.error("NO_ACTIVITY", "no activity to ask through", null);
                } else {
                    permissionHelper.request(new BoolResultAdapter(result));
                }
                break;
            case "enableBluetooth":
                if (bluetoothHelper == null) {
                    result.error("NO_ACTIVITY", "no activity to ask through", null);
                } else {
                    bluetoothHelper.enable(new BoolResultAdapterB(result));
                }
                break;
            case "setConfig":
                // Arguments that are missing become null fields rather than errors, and setConfig
                // always answers true.
                LockConfig config = new LockConfig();
                config.moduleId = text(call, "moduleId");
                config.deviceAddress = text(call, "deviceAddress");
                config.masterId = text(call, "masterId");
                config.password = text(call, "password");
                manager.setConfig(config);
                result.success(true);
                break;
            case "startScan":
                // The one-element array lets both lambdas read and set the same flag. The first
                // scan result answers the call; every later result goes to Dart as an onScanResult
                // call. An error after that first answer is dropped, because a Result may be
                // answered only once.
                boolean[] answered = {false};
                manager.startScanDevice(args -> {
                    if (answered[0]) {
                        channel.invokeMethod("onScanResult", args);
                    } else {
                        answered[0] = true;
                        result.success(args);
                    }
                }, (code, message) -> {
                    if (!answered[0]) {
                        answered[0] = true;
                        result.error(code, message, null);
                    }
                });
                break;
            case "stopScan":
                manager.stopScan(result::success);
                break;
            case "connect":
                manager.connect(result::success, (code, message) -> result.error(code, message, null));
                break;
            case "sendCommand":
                // The command argument must arrive as a number, because it is cast to Number
                // before intValue.
                manager.sendCommand(((Number) call.argument("command")).intValue(), result::success,
                        (code, message) -> result.error(code, message, null));
                break;
            case "disconnect":
                manager.disconnect(result::success);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Values of any type are turned into text, so a number 1002 becomes "1002".
     */
    private static String text(MethodCall call, String key) {
        Object value = call.argument(key);
        return value == null ? null : String.valueOf(value);
    }
}
