package com.lorvoza.bcl_ble_flutter.util;

import android.util.Log;

/**
 * Log lines of the BLE layer, through android.util.Log.
 */
public class BleLog {
    private static final String TAG = "BleLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
