/*
 * Holds one outcome of a scan, stop-scan, connect, disconnect or lock command, tagged by a type
 * constant, and flattens it into a map for the Flutter side. Observers pair replies with requests
 * through matchesCommand, and they use disposeOnResult to decide whether to keep listening after a
 * result.
 */
package com.lorvoza.bcl_ble_flutter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CommandResult {

    public static final int TYPE_SCAN = 0;
    public static final int TYPE_STOP_SCAN = 1;
    public static final int TYPE_CONNECT = 2;
    public static final int TYPE_DISCONNECT = 3;
    public static final int TYPE_COMMAND = 4;

    public int type;

    public Integer command;//指令

    /*处理结果,1-成功，2-失败 */
    public int result;
    public String message;
    public String name; //设备名称
    public String mac; //mac地址

    public Integer deviceType;// 设备型号
    /*连接状态：0：未连接  1：已连接 蓝牙连接状态*/
    public Integer connectStatus;
    public Integer openCloseStatus;//门状态

    public boolean disposeOnResult;//处理后是否取消订阅


    /**
     * Results built here end their observer after one delivery; scan results for unfiltered
     * discovery use the other constructor to keep it alive.
     */
    public CommandResult(int type) {
        this.type = type;
        disposeOnResult = true;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null command never matches. Requests 2 and 3 (tested through the TYPE_CONNECT and
     * TYPE_DISCONNECT values) also match a reply whose command is 4: for example, cmd 2 against
     * command 4 returns true.
     */
    public boolean matchesCommand(int cmd) {
        if (command == null) {
            return false;
        }
        if (cmd == command) {
            return true;
        }

        if (cmd == TYPE_CONNECT || cmd == TYPE_DISCONNECT) {//开锁(2)、关锁(3)的结果以指令4返回
            return command == TYPE_COMMAND;
        }
        return false;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<>();

        if (!TextUtils.isEmpty(mac)) {
            // Colons are stripped, so "AA:BB:CC" is sent as "AABBCC"; null or empty addresses are
            // left out of the map.
            params.put("mac", mac.replaceAll(":", ""));
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("peripheralName", name);
        }

        if (deviceType != null) {
            params.put("deviceType", deviceType);
        }
        if (connectStatus != null) {
            params.put("connectStatus", connectStatus);
        }
        if (openCloseStatus != null) {
            params.put("openCloseStatus", openCloseStatus);
        }
        if (command != null) {
            params.put("command", command);
        }

        // Only command results carry resultValue (1 success, 2 failure); other types report
        // through their own callbacks.
        if (type == TYPE_COMMAND) {
            params.put("resultValue", result);
        }

        return params;
    }

    public CommandResult(int type, boolean disposeOnResult) {
        this.type = type;
        this.disposeOnResult = disposeOnResult;
    }
}
