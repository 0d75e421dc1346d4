/*
 * Hands a BluetoothHelper enable outcome to a Flutter MethodChannel result by calling success with
 * the same boolean.
 */
package com.lorvoza.bcl_ble_flutter;

import io.flutter.plugin.common.MethodChannel;

public final class BoolResultAdapterB implements BluetoothHelper.EnableCallback {
  public BoolResultAdapterB(MethodChannel.Result result) {
    callback = result;
  }

  @Override
  public final void onResult(boolean value) {
    callback.success(value);
  }

  public final MethodChannel.Result callback;
}
