/*
 * Two maps, requestCommands and responseCommands, turn four-character uppercase hex codes into
 * command name strings and are filled once in the static initializer. Nested classes hold the name
 * strings the maps return, plus status, result and response-code string constants. The uppercase
 * keys match the uppercased hex that ByteUtils.bytesToHex returns, which
 * CommandFactory.extractCommandCode uses to pull a code out of a packet.
 */
package com.lorvoza.bcl_ble_flutter.device;

import java.util.HashMap;
import java.util.Map;

public class CommandCodes {

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    // Команды запросов
    public static final Map<String, String> requestCommands = new HashMap<>();

    // Команды ответов
    public static final Map<String, String> responseCommands = new HashMap<>();

    static {
        // Initialize request and response commands
        requestCommands.put("0000", CommandNames.SEND_CONNECT);
        // Response codes come in pairs that differ only in the last hex digit, here 6010 and 6011,
        // and both map to the same name, so a lookup in responseCommands cannot tell them apart;
        // comparing the raw code with a ResponseCodes constant can.
        responseCommands.put("6010", CommandNames.SEND_CONNECT);
        responseCommands.put("6011", CommandNames.SEND_CONNECT);

        requestCommands.put("0001", CommandNames.LOGIN_BLE);
        responseCommands.put("6021", CommandNames.LOGIN_BLE);
        responseCommands.put("6020", CommandNames.LOGIN_BLE);

        // Several request codes share one name, so the map cannot be inverted: a lookup by name
        // would have to pick among 0100, 0101 and 0102. None of these three has an entry in
        // responseCommands.
        requestCommands.put("0100", CommandNames.SEND_SUPPORTED_PROTOCOL);
        requestCommands.put("0101", CommandNames.SEND_SUPPORTED_PROTOCOL);
        requestCommands.put("0102", CommandNames.SEND_SUPPORTED_PROTOCOL);

        requestCommands.put("0200", CommandNames.SEND_ADD_PWD);
        responseCommands.put("6031", CommandNames.SEND_ADD_PWD);
        responseCommands.put("6030", CommandNames.SEND_ADD_PWD);

        requestCommands.put("0300", CommandNames.SEND_DEL_USER);
        responseCommands.put("6041", CommandNames.SEND_DEL_USER);
        responseCommands.put("6040", CommandNames.SEND_DEL_USER);

        // Four request codes, 0301 to 0304, all yield the same name and, like the protocol codes,
        // have no entry in responseCommands.
        requestCommands.put("0301", CommandNames.SEND_DEL_UNLOCK_MODE);
        requestCommands.put("0302", CommandNames.SEND_DEL_UNLOCK_MODE);
        requestCommands.put("0303", CommandNames.SEND_DEL_UNLOCK_MODE);
        requestCommands.put("0304", CommandNames.SEND_DEL_UNLOCK_MODE);

        // Keys are uppercase, as in 0F00 and 60C1; a lowercase key such as 0f00 would never match
        // the uppercased hex strings built by ByteUtils.
        requestCommands.put("0F00", CommandNames.SEND_UNLOCK);
        responseCommands.put("60C1", CommandNames.SEND_UNLOCK);
        responseCommands.put("60C0", CommandNames.SEND_UNLOCK);

        // Each of these three codes maps to its own name, and none of them has a response entry.
        requestCommands.put("0201", CommandNames.SEND_FINGERPRINT);
        requestCommands.put("0202", CommandNames.SEND_NFC);
        requestCommands.put("0203", CommandNames.SEND_KEY);

        // Five request codes, 0401 to 0405, share one name, and response codes 60A1 and 60A0 map
        // to it as well, so one name can appear in both maps.
        requestCommands.put("0401", CommandNames.SEND_FUNCTION_CONFIG);
        requestCommands.put("0402", CommandNames.SEND_FUNCTION_CONFIG);
        requestCommands.put("0403", CommandNames.SEND_FUNCTION_CONFIG);
        requestCommands.put("0404", CommandNames.SEND_FUNCTION_CONFIG);
        requestCommands.put("0405", CommandNames.SEND_FUNCTION_CONFIG);
        responseCommands.put("60A1", CommandNames.SEND_FUNCTION_CONFIG);
        responseCommands.put("60A0", CommandNames.SEND_FUNCTION_CONFIG);

        requestCommands.put("0A00", CommandNames.SEND_SIGNATURE);
        requestCommands.put("0A01", CommandNames.SEND_GET_LOCK_STATUS);

        // From here entries go only into responseCommands, so these names are never found through
        // requestCommands.
        responseCommands.put("6051", CommandNames.GET_USER_ID);
        responseCommands.put("6050", CommandNames.GET_USER_ID);

        responseCommands.put("6061", CommandNames.GET_USER_INFO);
        responseCommands.put("6060", CommandNames.GET_USER_INFO);

        // 0005 is the one response code without a partner differing in its last digit, and the
        // only one starting with 00.
        responseCommands.put("0005", CommandNames.USER_ENABLE);

        responseCommands.put("6071", CommandNames.LOCK_INFO);
        responseCommands.put("6070", CommandNames.LOCK_INFO);
        responseCommands.put("6081", CommandNames.LOG);
        responseCommands.put("6080", CommandNames.LOG);
        // Request code 0A01 maps to this same name, so this request and its replies share a name
        // though their codes differ.
        responseCommands.put("6091", CommandNames.SEND_GET_LOCK_STATUS);
        responseCommands.put("6090", CommandNames.SEND_GET_LOCK_STATUS);

        responseCommands.put("60B1", CommandNames.LOCK_CONFIG);
        responseCommands.put("60B0", CommandNames.LOCK_CONFIG);

        // Initialize response commands
        responseCommands.put("60E1", CommandNames.UPGRADE_LENGTH);
        responseCommands.put("60E0", CommandNames.UPGRADE_LENGTH);

        responseCommands.put("60F1", CommandNames.UPGRADE_CONTENT);
        responseCommands.put("60F0", CommandNames.UPGRADE_CONTENT);

        responseCommands.put("6001", CommandNames.INIT_TIME);
        responseCommands.put("6000", CommandNames.INIT_TIME);

        // These two codes begin with 50 rather than 60; lookups match whole strings, so the prefix
        // gets no special handling here.
        responseCommands.put("5001", CommandNames.UPDATE_SECURITY_KEY);
        responseCommands.put("5000", CommandNames.UPDATE_SECURITY_KEY);

        responseCommands.put("6007", CommandNames.CONNECT_ZIGBEE);
        responseCommands.put("6006", CommandNames.CONNECT_ZIGBEE);

    }

    // Command names
    public static final class CommandNames {
        /**
         * These values are the strings the maps return, so changing one changes every lookup
         * result for its codes; matching is exact and case-sensitive, so init_time and initTime
         * would be different names.
         */
        public static final String SEND_CONNECT = "sendConnect";
        public static final String LOGIN_BLE = "loginBle";

        public static final String SEND_SUPPORTED_PROTOCOL = "sendSupportedProtocol";
        public static final String SEND_ADD_PWD = "sendAddPwd";
        public static final String SEND_FINGERPRINT = "sendFingerprint";
        public static final String SEND_NFC = "sendNFC";
        public static final String SEND_KEY = "sendKey";
        public static final String SEND_DEL_USER = "sendDelUser";
        public static final String SEND_DEL_UNLOCK_MODE = "sendDelUnlockMode";
        public static final String SEND_FUNCTION_CONFIG = "sendFunctionConfig";
        public static final String SEND_UNLOCK = "sendUnlock";
        public static final String SEND_SIGNATURE = "sendSignature";

        public static final String GET_USER_ID = "getUserId";
        public static final String GET_USER_INFO = "getUserInfo";
        public static final String USER_ENABLE = "userEnable";
        public static final String LOCK_INFO = "lockInfo";
        public static final String LOG = "log";
        public static final String SEND_GET_LOCK_STATUS = "sendGetLockStatus";
        public static final String LOCK_CONFIG = "lockConfig";

        public static final String UPGRADE_LENGTH = "upgradeLength";
        public static final String UPGRADE_CONTENT = "upgradeContent";

        public static final String INIT_TIME = "init_time";
        public static final String UPDATE_SECURITY_KEY = "update_security_key";

        public static final String CONNECT_ZIGBEE = "connect_zigbee";
    }

    // Status codes
    public static final class StatusCodes {
        /**
         * Each value is the decimal text of its suffix, from 0 to 10.
         */
        public static final String STATUS_0 = "0";
        public static final String STATUS_1 = "1";
        public static final String STATUS_2 = "2";
        public static final String STATUS_3 = "3";
        public static final String STATUS_4 = "4";
        public static final String STATUS_5 = "5";
        public static final String STATUS_6 = "6";
        public static final String STATUS_7 = "7";
        public static final String STATUS_8 = "8";
        public static final String STATUS_9 = "9";
        public static final String STATUS_10 = "10";


        /**
         * These repeat the values of STATUS_1 and STATUS_2, so equals cannot tell an _ALT constant
         * from its counterpart.
         */
        public static final String STATUS_1_ALT = "1";
        public static final String STATUS_2_ALT = "2";
    }

    // Result of operations
    public static final class ResultStatus {
        /**
         * Three fixed result strings; comparisons against them need equals, since a string built
         * at run time is a distinct object.
         */
        public static final String SUCCESS = "success";
        public static final String ERROR = "error";
        public static final String UNDEFINED = "undefined";
    }

    // Response codes
    public static class ResponseCodes {
        /**
         * Each constant's value is its own suffix, so RESPONSE_60C0 holds 60C0.
         */
        public static final String RESPONSE_60C0 = "60C0";
        public static final String RESPONSE_60E1 = "60E1";
        public static final String RESPONSE_60E0 = "60E0";
        public static final String RESPONSE_60F1 = "60F1";
        public static final String RESPONSE_60F0 = "60F0";
        public static final String RESPONSE_6001 = "6001";
        public static final String RESPONSE_6000 = "6000";

        public static final String RESPONSE_5001 = "5001";
        public static final String RESPONSE_5000 = "5000";

        public static final String RESPONSE_6007 = "6007";
        public static final String RESPONSE_6006 = "6006";

        public static final String RESPONSE_6010 = "6010";
        public static final String RESPONSE_6011 = "6011";

        /**
         * 6013 and 6012 have no entry in responseCommands, so looking either one up there returns
         * null.
         */
        public static final String RESPONSE_6013 = "6013";
        public static final String RESPONSE_6012 = "6012";

        public static final String RESPONSE_6021 = "6021";
        public static final String RESPONSE_6020 = "6020";

        public static final String RESPONSE_6031 = "6031";
        public static final String RESPONSE_6030 = "6030";

        public static final String RESPONSE_6041 = "6041";
        public static final String RESPONSE_6040 = "6040";

        public static final String RESPONSE_6051 = "6051";
        public static final String RESPONSE_6050 = "6050";

        public static final String RESPONSE_6061 = "6061";
        public static final String RESPONSE_6060 = "6060";

        public static final String RESPONSE_0005 = "0005";

        public static final String RESPONSE_6071 = "6071";
        public static final String RESPONSE_6070 = "6070";

        public static final String RESPONSE_6081 = "6081";
        public static final String RESPONSE_6080 = "6080";

        public static final String RESPONSE_6091 = "6091";
        public static final String RESPONSE_6090 = "6090";

        public static final String RESPONSE_60A1 = "60A1";
        public static final String RESPONSE_60A0 = "60A0";

        public static final String RESPONSE_60B1 = "60B1";
        public static final String RESPONSE_60B0 = "60B0";

        public static final String RESPONSE_60C1 = "60C1";
    }
}
