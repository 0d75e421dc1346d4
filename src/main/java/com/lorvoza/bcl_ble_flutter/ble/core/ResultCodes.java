/*
 * Integer constants only, with no methods or state: three state values, scan and error event
 * codes, a code for each BLE operation, and status or error result codes that callers compare
 * results against.
 */
package com.lorvoza.bcl_ble_flutter.ble.core;

/**
 * 状态码与事件码
 */
public class ResultCodes {
    /**
     * The three state values run 0 to 2; CODE_OK also equals 1, the same value as STATE_ACTIVE, so
     * callers must know which kind of value they hold.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;

    /**
     * Event codes sit in the 2000 range, apart from the 1000-range operation and status codes.
     */
    public static final int EVENT_SCAN_START = 2000;

    public static final int EVENT_SCAN_STOP = 2001;

    public static final int EVENT_ERROR = 2006;

    // ble方法
    public static final int CODE_CONNECT = 1010; //connect
    public static final int CODE_DISCONNECT = 1020; //disconnect
    public static final int CODE_WRITE = 1030;  //写入
    public static final int CODE_READ = 1040;  //读取
    public static final int CODE_NOTIFY = 1050;  //notify
    public static final int CODE_MTU = 1060;  //mtu 改变
    public static final int CODE_RSSI = 1070;  //rssi读取
    public static final int CODE_SERVICES = 1080; // services发现
    public static final int CODE_CHARACTERISTICS = 1090;  //发现characteristics
    public static final int CODE_DESCRIPTORS = 1110;
    public static final int CODE_BOND= 1120;
    public static final int CODE_UNBOND = 1130;

    //状态/错误码
    public static final int CODE_OK = 1;  // 正常返回
    /**
     * These status codes, 1100 to 1102, fall between CODE_CHARACTERISTICS (1090) and
     * CODE_DESCRIPTORS (1110), so the numeric range alone does not separate operation codes from
     * status codes.
     */
    public static final int CODE_BT_OFF = 1100;  //蓝牙没打开
    public static final int CODE_PERMISSION = 1101;  //权限不足
    public static final int CODE_TIMEOUT = 1102;

}
