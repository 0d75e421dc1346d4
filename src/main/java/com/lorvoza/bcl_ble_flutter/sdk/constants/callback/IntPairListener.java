/*
 * Single-method callback that receives two int values.
 */
package com.lorvoza.bcl_ble_flutter.sdk.constants.callback;

public interface IntPairListener {
    void onIntPair(int i, int i2);
}
