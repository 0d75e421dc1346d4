package com.lorvoza.bcl_ble_flutter;

import c.a.d.a.m;

/**
 * Passes a permission outcome on as a boolean to the wrapped result object.
 */
public final class BoolResultAdapter implements PermissionHelper.PermissionCallback {
  public BoolResultAdapter(m.d_2 result) {
    callback = result;
  }

  @Override
  public final void onResult(boolean value) {
    callback.b(value);
  }

  public final m.d_2 callback;
}
