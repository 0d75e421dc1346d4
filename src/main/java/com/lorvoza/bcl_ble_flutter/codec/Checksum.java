/*
 * Computes a 16-bit CRC over a byte array, one byte at a time with eight shift-and-xor steps.
 */
package com.lorvoza.bcl_ble_flutter.codec;

public class Checksum {

    /**
     * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF), 0..0xFFFF.
     */
    public static int calculate(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            // Masking with 0xFF stops negative bytes from sign-extending into the high bits.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
