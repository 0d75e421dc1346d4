/*
 * Checks that ByteUtils writes and reads BinaryStruct subclasses field by field in getFieldNames
 * order, parent fields before the subclass's, in either byte order. It also checks that ByteReader
 * keeps its position and byte order across reads. The flags differ: writeStruct(r, true) writes
 * big-endian, while ByteReader(false, …) reads big-endian.
 */
package com.lorvoza.bcl_ble_flutter.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvoza.bcl_ble_flutter.protocol.binary.struct.BinaryStruct;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class StructTest {

    public static class Header extends BinaryStruct {
        public byte count;
        public short id;

        @Override
        public List<String> getFieldNames() {
            // "missing" names no field; the expected 11-byte output (1 + 2 + 2×4) shows that such
            // names are skipped.
            return Arrays.asList("count", "id", "missing");
        }
    }

    /** Header's fields first, then its own. */
    public static class Record extends Header {
        public int[] values;

        /**
         * The array's element count comes from count, so count must equal values.length before
         * writing. On reading, count is filled first because Header's fields come first.
         */
        public int lengthOfValues() {
            return count;
        }

        @Override
        public List<String> getFieldNames() {
            return Arrays.asList("values");
        }
    }

    @Test
    public void writeAndReadAStruct() {
        Record r = new Record();
        r.count = 2;
        r.id = 0x0102;
        r.values = new int[]{0x0A0B0C0D, -1};
        byte[] big = ByteUtils.writeStruct(r, true);
        // Big-endian gives count 02, id 0102, then each int. Little-endian swaps id to 0201 and
        // the first int to 0D0C0B0A.
        assertEquals("0201020A0B0C0DFFFFFFFF", ByteUtils.toHexString(true, big));
        assertEquals("020201" + "0D0C0B0A" + "FFFFFFFF", ByteUtils.toHexString(true, ByteUtils.writeStruct(r, false)));

        Record read = ByteUtils.readStruct(new ByteReader(false, big), Record.class);
        assertEquals(0x0102, read.id);
        assertArrayEquals(r.values, read.values);
        Record little = ByteUtils.readStruct(new ByteReader(true, ByteUtils.writeStruct(r, false)), Record.class);
        assertArrayEquals(r.values, little.values);

        // Nine bytes stop partway through the second int; a short reader, or a null one, gives
        // null instead of a partial struct.
        assertNull(ByteUtils.readStruct(new ByteReader(false, Arrays.copyOf(big, 9)), Record.class));
        assertNull(ByteUtils.readStruct(null, Record.class));
    }

    @Test
    public void readersKeepByteOrderAndPosition() {
        byte[] data = {1, 2, 3, 4};
        ByteReader little = new ByteReader(true, data);
        byte[] first = new byte[2];
        little.readBytes(first, 0, 2);
        assertArrayEquals(new byte[]{1, 2}, first);
        // The first readBytes moved the position to 2, so readShort takes the third and fourth
        // bytes, little-endian 0x0403.
        assertEquals(0x0403, little.readShort());
        assertEquals(0x0102, new ByteReader(false, data).readShort());
        assertEquals(0x0102030405060708L, ByteUtils.bytesToLong(true, ByteUtils.longToBytes(true, 0x0102030405060708L), 0, 8));
        assertEquals(0x0102030405060708L, ByteUtils.bytesToLong(false, ByteUtils.longToBytes(false, 0x0102030405060708L), 0, 8));
    }
}
