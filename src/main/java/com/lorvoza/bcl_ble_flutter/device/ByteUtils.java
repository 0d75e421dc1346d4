/*
 * Static byte helpers: split cuts an array into fixed-size chunks, and byteToHex and bytesToHex
 * render one or two chosen bytes as uppercase hex, returning an empty string when the index lies
 * past the array's end.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static com.lorvoza.bcl_ble_flutter.codec.ByteUtils.toHexString;

import java.util.ArrayList;
import java.util.List;

public class ByteUtils {
    private static final String TAG = "CommandHelper";
    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    // Splits the data into chunks of the given size; the last chunk holds the remainder
    public static List<byte[]> split(byte[] data, int chunkSize) {
        int chunkCount;
        // Rounds the chunk count up, so 10 bytes with chunkSize 4 give 3 chunks of 4, 4 and 2
        // bytes. Empty data gives an empty list, and a chunkSize of 0 throws ArithmeticException.
        if (data.length % chunkSize == 0) {
            chunkCount = data.length / chunkSize;
        } else {
            chunkCount = data.length / chunkSize + 1;
        }

        ArrayList chunks = new ArrayList();

        for (int index = 0; index < chunkCount; ++index) {
            byte[] chunk;
            if (index == chunkCount - 1) {
                chunk = new byte[data.length - index * chunkSize];
                System.arraycopy(data, index * chunkSize, chunk, 0, chunk.length);
                chunks.add(chunk);
            } else {
                chunk = new byte[chunkSize];
                System.arraycopy(data, index * chunkSize, chunk, 0, chunk.length);
                chunks.add(chunk);
            }
        }

        return chunks;
    }

    public static String byteToHex(byte[] data, int idx) {
        if (data.length > idx) {
            String hex = toHexString(true, new byte[]{data[idx]});
            hex = hex.toUpperCase();
            return hex;
        } else {
            return "";
        }
    }

    public static String bytesToHex(byte[] data, int beg, int end) {
        if (data.length > beg) {
            // The byte at beg is written before the byte at end, so passing 8 then 7 renders those
            // two bytes in reverse array order.
            String hex = toHexString(true, new byte[]{data[beg], data[end]});
            hex = hex.toUpperCase();
            return hex;
        } else {
            return "";
        }
    }
}
