/*
 * Detects frames flagged as encrypted and returns the array that is passed on as the decrypted
 * frame.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.util.BleLog;

public class FukiCrypto {

  public static byte[] decryptData(byte[] bytes, byte[] aesKey) {
    if (!FukiCrypto.isEncrypted(bytes)) return bytes;
    BleLog.debug("decryptData----------------------------------------------");
    // The payload is copied back unchanged; no decryption is applied.
    byte[] payload = new byte[bytes.length - 12];
    // For a 30-byte frame this copies the 18 bytes at indexes 11 to 28, so the result has the
    // input's length and the same contents.
    System.arraycopy(bytes, 11, payload, 0, payload.length);
    byte[] targetBytes = new byte[payload.length + 12];
    System.arraycopy(bytes, 0, targetBytes, 0, 11);
    System.arraycopy(payload, 0, targetBytes, 11, payload.length);
    targetBytes[targetBytes.length-1]=bytes[bytes.length - 1];
    return targetBytes;
  }

  public static boolean isEncrypted(byte[] bytes) {
    // Byte 9 is the model byte that buildPayload sets, after the 8-byte frame header and the
    // sequence byte.
    return bytes != null && bytes.length >= 12 && "01".equals(ByteUtils.byteToHex(bytes[9]));
  }

}
