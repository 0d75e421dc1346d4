/*
 * Wraps a byte payload, reads a checksum from it once at construction, and checks it in isValid
 * against a checksum computed over every byte from index 5 on; isValid is false whenever header no
 * longer holds -258.
 */
package com.lorvoza.bcl_ble_flutter.device;

import com.lorvoza.bcl_ble_flutter.codec.ByteReader;
import com.lorvoza.bcl_ble_flutter.codec.Checksum;

public class BaseCommand {
    protected byte[] buffer;
    public short header = -258;
    protected byte[] payload;
    protected ByteReader parser;
    public short checksum;

    public BaseCommand(byte[] payload) {
        this.payload = payload;
        // Read only here, so a later setPayload call keeps this checksum rather than reading a new
        // one.
        this.checksum = (this.parser = new ByteReader(false, payload, 2)).readShort();
    }

    public short computeChecksum(byte[] combinedArr) {
        return (short) Checksum.calculate(combinedArr);
    }

    public byte[] getPayload() {
        return payload;
    }

    // The checksum covers everything after the first five bytes
    public boolean isValid() {
        if (this.header == -258) {
            // A payload under five bytes gives a negative size and throws; a 12-byte payload
            // checks the 7 bytes at indices 5 to 11.
            byte[] combinedArr = new byte[this.payload.length - 5];

            for (int i = 0; i < combinedArr.length; ++i) {
                combinedArr[i] = this.payload[i + 5];
            }
            short computedChecksum = this.computeChecksum(combinedArr);

            return this.checksum == computedChecksum;
        }
        return false;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
