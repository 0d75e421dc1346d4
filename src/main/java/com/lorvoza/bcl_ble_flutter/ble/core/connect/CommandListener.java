package com.lorvoza.bcl_ble_flutter.ble.core.connect;

import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;

/**
 * Events of a LockDevice.
 */
public interface CommandListener {
    /** A reply (or time-out, flag false) to the command named tag. */
    void onCommandResult(String tag, BaseInfo info);

    /** 2 connected, 0 disconnected. */
    void onConnectStatus(int status);

    /** A ResultCodes code: CODE_TIMEOUT, CODE_CONNECT or CODE_SERVICES. */
    void onConnectError(int errorType);
}
