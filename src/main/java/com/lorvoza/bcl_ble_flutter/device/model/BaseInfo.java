package com.lorvoza.bcl_ble_flutter.device.model;

/**
 * A lock's reply to a command: flag tells whether the lock accepted it.
 */
public class BaseInfo {
    private final boolean flag;

    public BaseInfo(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
