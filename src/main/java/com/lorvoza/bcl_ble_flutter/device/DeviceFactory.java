/*
 * Creates the lock object for a Bluetooth device and classifies module IDs. createDevice picks the
 * implementation from a module ID, createDeviceByLockType picks it from a lock type name, and
 * toLockType with its two predicates turns a module ID into one of those names. That lets a module
 * ID be stored as a lock type and later passed to createDeviceByLockType. Unknown input makes the
 * create methods log and return null, while toLockType throws.
 */
package com.lorvoza.bcl_ble_flutter.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.device.legacy.LegacyBleLock;
import com.lorvoza.bcl_ble_flutter.ble.core.device.tl.LockRequest;
import com.lorvoza.bcl_ble_flutter.util.BleLog;

public class DeviceFactory {

  /**
   * Module 1001 maps only to the legacy lock, 1002 and 1004 to the Fuki lock, and the other four
   * IDs to LockRequest.
   */
  public static final String MODULE_1001 = "1001";
  public static final String MODULE_1002 = "1002";
  public static final String MODULE_1003 = "1003";
  public static final String MODULE_1004 = "1004";
  public static final String MODULE_1005 = "1005";
  public static final String MODULE_1006 = "1006";
  public static final String MODULE_100501 = "100501";

  public static final String LOCK_TYPE_FUKI = "fuki";
  public static final String LOCK_TYPE_TL = "tl";

  /**
   * Matching ignores case, and a null moduleId matches nothing, so any unknown ID gives null and
   * callers must check the result.
   */
  public static LockDevice createDevice(Context context, String moduleId, BluetoothDevice bluetoothDevice) {
    if (MODULE_1001.equalsIgnoreCase(moduleId)) {
      return new LegacyBleLock(context, bluetoothDevice);
    } else if (MODULE_1002.equalsIgnoreCase(moduleId) || MODULE_1004.equalsIgnoreCase(moduleId)) {
      return new FukiLockDevice(context, bluetoothDevice);
    } else if (MODULE_1003.equalsIgnoreCase(moduleId) || MODULE_1005.equalsIgnoreCase(moduleId) || MODULE_1006.equalsIgnoreCase(moduleId) || MODULE_100501.equalsIgnoreCase(moduleId)) {
      return new LockRequest(context, bluetoothDevice);
    }

    BleLog.info("DeviceFactory", "moduleId未知，无法初始化BLE Device");
    return null;
  }

  public static LockDevice createDeviceByLockType(Context context, String lockTypeName, BluetoothDevice bluetoothDevice) {
    if (LOCK_TYPE_FUKI.equalsIgnoreCase(lockTypeName)) {
      return new FukiLockDevice(context, bluetoothDevice);
    } else if (LOCK_TYPE_TL.equalsIgnoreCase(lockTypeName)) {
      return new LockRequest(context, bluetoothDevice);
    }
    BleLog.info("DeviceFactory", "lockTypeName未知，无法初始化BLE Device");
    return null;
  }

  /**
   * Throws IllegalArgumentException for 1001, which neither predicate accepts, as well as for any
   * unknown, null or empty ID.
   */
  public static String toLockType(@NonNull String moduleId) {
    if (isTlModuleId(moduleId)) {
      return LOCK_TYPE_TL;
    } else if (isFukiModuleId(moduleId)) {
      return LOCK_TYPE_FUKI;
    } else {
      throw new IllegalArgumentException("moduleId not supported!" + moduleId);
    }
  }

  public static boolean isFukiModuleId(String moduleId) {
    // Rejecting null and empty IDs first keeps the equals calls below from ever running on null.
    if (TextUtils.isEmpty(moduleId)) {
      return false;
    }
    return moduleId.equals(MODULE_1002) || moduleId.equals(MODULE_1004);
  }

  public static boolean isTlModuleId(String moduleId) {
    if (TextUtils.isEmpty(moduleId)) {
      return false;
    }
    return moduleId.equals(MODULE_1003) || moduleId.equals(MODULE_1005)|| moduleId.equals(MODULE_1006)|| moduleId.equals(MODULE_100501);
  }


}
