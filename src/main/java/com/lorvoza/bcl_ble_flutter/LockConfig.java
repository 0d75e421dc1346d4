package com.lorvoza.bcl_ble_flutter;

/**
 * The lock that LockBleManager works with, as Dart set it.
 */
public class LockConfig {
    public String moduleId;
    public String deviceAddress;
    public String masterId;
    public String password;
    /*连接状态：0：未连接  1：已连接*/
    public int connectStatus;

    /**
     * The module id as a number, e.g. "1002" gives 1002; null when it is not one.
     */
    public static Integer getDeviceType(String moduleId) {
        try {
            return Integer.valueOf(moduleId);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
