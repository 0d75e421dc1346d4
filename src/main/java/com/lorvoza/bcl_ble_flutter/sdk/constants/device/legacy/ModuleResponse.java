package com.lorvoza.bcl_ble_flutter.sdk.constants.device.legacy;

import com.lorvoza.bcl_ble_flutter.device.BaseLockCommand;

/**
 * Commands of a legacy (module 1001) lock: the base commands in legacy frames.
 */
public class ModuleResponse extends BaseLockCommand {
}
