package com.lorvoza.bcl_ble_flutter.ble.core.device.password;

import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.device.BaseLockCommand;
import com.lorvoza.bcl_ble_flutter.device.CommandCodes;

/**
 * Commands of a TL lock, which unlocks with a password.
 */
public class LockCommand extends BaseLockCommand {

    /** 0F00 with the lock byte (1 unlock, 3 lock) and the hex password. */
    public void sendUnlockWithPassword(int lock, String password) {
        send(CommandCodes.CommandNames.SEND_UNLOCK, lock == 1 ? "sendOpenLock" : "sendCloseLock", REPLY_TIMEOUT,
                new byte[]{(byte) lock}, ByteUtils.hexToBytes(true, password));
    }
}
