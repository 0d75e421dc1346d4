/*
 * Callback that receives a string and a BaseInfo subtype together.
 */
package com.lorvoza.bcl_ble_flutter.sdk.constants.callback;

import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;

public interface ResultListener<T extends BaseInfo> {
    void onResult(String str, T t);
}
