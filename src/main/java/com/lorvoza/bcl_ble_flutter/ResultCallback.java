package com.lorvoza.bcl_ble_flutter;

/**
 * Error side of a LockBleManager call.
 */
public interface ResultCallback {
    void onError(String code, String message);
}
