/*
 * Picks a command object from the runtime type of a LockDevice, and extracts a packet's two-byte
 * command code as uppercase hex, the form used as keys in the CommandCodes maps.
 */
package com.lorvoza.bcl_ble_flutter.device;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import static com.lorvoza.bcl_ble_flutter.codec.ByteUtils.toHexString;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockCommand;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.device.legacy.LegacyBleLock;
import com.lorvoza.bcl_ble_flutter.sdk.constants.device.legacy.ModuleResponse;
import com.lorvoza.bcl_ble_flutter.ble.core.device.password.LockCommand;
import com.lorvoza.bcl_ble_flutter.ble.core.device.tl.LockRequest;

public class CommandFactory {
    public static BaseLockCommand createCommand(LockDevice device) {
        if (device == null) {
            return null;
        } else if (device instanceof LegacyBleLock) {
            return new ModuleResponse();
        } else if (device instanceof FukiLockDevice) {
            return new FukiLockCommand();
        } else if (device instanceof LockRequest) {
            return new LockCommand();
        } else {
            return null;
        }
    }

    public static String extractCommandCode(LockDevice device, byte[] packet) {
        if (device != null && packet != null) {
            String commandCode = "";
            if (device instanceof LegacyBleLock) {
                if (toHexString(true, packet).startsWith("FEFE")) {
                    // The byte at index 8 is rendered before the one at 7, and Fuki packets use 13
                    // then 12. A packet whose hex text lacks the FEFE prefix, or any other
                    // non-null device type, gives an empty string; a null device or packet gives
                    // null.
                    commandCode = ByteUtils.bytesToHex(packet, 8, 7);
                }
            } else if (device instanceof FukiLockDevice) {
                if (toHexString(true, packet).startsWith("FEFE")) {
                    commandCode = ByteUtils.bytesToHex(packet, 13, 12);
                }
            }

            return commandCode;
        }
        return null;
    }

}
