/*
 * Reads primitive values one after another from a byte array between a start position and an
 * exclusive limit, moving an internal cursor forward after each read. Every multi-byte read goes
 * through readUnsigned, which checks bounds through ensureAvailable and assembles the bytes in the
 * big- or little-endian order chosen at construction.
 */
package com.lorvoza.bcl_ble_flutter.codec;

public class ByteReader {
  private boolean littleEndian = false;
  private byte[] data;
  private int position;
  private int limit;

  public ByteReader(boolean littleEndian, byte[] data) {
    this(littleEndian, data, 0, data.length);
  }

  public ByteReader(boolean littleEndian, byte[] data, int position) {
    this(littleEndian, data, position, data.length);
  }

  public ByteReader(boolean littleEndian, byte[] data, int position, int limit) {
    if (position < 0 || limit > data.length) {
      throw new ByteFormatException(String.format("position_not_correct", position, limit, data.length));
    }
    this.littleEndian = littleEndian;
    this.data = data;
    this.position = position;
    this.limit = limit;
  }

  /**
   * Bytes are treated as unsigned and shifted in most significant first: for {0x12, 0x34}
   * big-endian gives 0x1234, while little-endian walks the bytes backwards and gives 0x3412.
   */
  private long readUnsigned(int bytes) {
    ensureAvailable(bytes);
    long value = 0;
    if (!littleEndian) {
      for (int i = 0; i < bytes; i++) {
        int item = data[position + i];
        if (item < 0) {
          item = item + 256;
        }
        value = (value << 8) + item;
      }
    } else {
      for (int i = bytes - 1; i >= 0; i--) {
        int item = data[position + i];
        if (item < 0) {
          item = item + 256;
        }
        value = (value << 8) + item;
      }
    }
    position = position + bytes;
    return value;
  }

  public void ensureAvailable(int bytes) {
    // Throws when the cursor is negative, which setPosition allows, or when the read would pass
    // limit.
    if (position < 0 || position + bytes > limit) {
      throw new ByteFormatException(String.format("position_out_of_boundery", position, limit, bytes));
    }
  }

  public byte readByte() {
    ensureAvailable(1);
    return data[position++];
  }

  public void readBytes(byte[] dst, int offset, int count) {
    ensureAvailable(count);
    System.arraycopy(data, position, dst, offset, count);
    position = position + count;
  }

  public double readDouble() {
    return Double.longBitsToDouble(readUnsigned(8));
  }

  public float readFloat() {
    return Float.intBitsToFloat((int) readUnsigned(4));
  }

  /**
   * The cast keeps the low 32 bits, so bytes FF FF FF FF read as -1.
   */
  public int readInt() {
    return (int) readUnsigned(4);
  }

  public long readLong() {
    return readUnsigned(8);
  }

  public int getPosition() {
    return position;
  }

  public short readShort() {
    return (short) readUnsigned(2);
  }

  public int remaining() {
    return limit - position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

}
