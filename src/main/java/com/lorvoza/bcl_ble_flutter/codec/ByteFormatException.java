package com.lorvoza.bcl_ble_flutter.codec;

/**
 * A read or write past the bounds of a byte buffer.
 */
public class ByteFormatException extends RuntimeException {
    public ByteFormatException(String message) {
        super(message);
    }
}
