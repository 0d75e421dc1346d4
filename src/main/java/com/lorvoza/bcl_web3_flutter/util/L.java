/*
 * Writes error-level log lines, under the fixed tag "web3" unless the caller passes its own tag.
 */
package com.lorvoza.bcl_web3_flutter.util;

import android.util.Log;

/** Short logging calls. */
public final class L {
    private static final String TAG = "web3";

    private L() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
