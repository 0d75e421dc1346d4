/*
 * Collects static byte helpers: hex text to and from bytes, packing and unpacking integers in
 * either byte order, bit setting and testing, and string extraction from fixed byte fields. It
 * also serializes BinaryStruct subclasses by reflection: getFieldInfos builds and caches an
 * ordered field list from each class's getFieldNames, writeStruct feeds every field through
 * putValue into a ByteBuffer, and readStruct pulls the fields back through readValue from a
 * ByteReader. Array fields take their length from an existing array or from a lengthOf method, so
 * field order and array sizing must match on both sides.
 */
package com.lorvoza.bcl_ble_flutter.codec;

import com.lorvoza.bcl_ble_flutter.protocol.binary.struct.BinaryStruct;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ByteUtils {
  private final static String HEX_DIGITS = "0123456789ABCDEF";
  /**
   * Caches the ordered field list per struct class after the first getFieldInfos call; entries are
   * never removed, so a class's field layout is computed once.
   */
  private static Map<Class<? extends BinaryStruct>, List<FieldInfo>> fieldCache = new HashMap<Class<? extends BinaryStruct>, List<FieldInfo>>();

  /**
   * 将16进制数转换为8位字节
   */
  public static byte hexToByte(String byteString) {
    // Upper-casing lets 'a'-'f' work; subtracting 48 maps '0'-'9' to 0-9 and 'A'-'F' to 17-22,
    // which the minus 7 brings to 10-15. For "3f": 3 is shifted to 48, and adding 15 gives 63.
    byteString = byteString.toUpperCase();
    int n;
    n = byteString.charAt(0) - 48;
    if (n > 9) {
      n -= 7;
    }
    n <<= 4;
    int n2 = byteString.charAt(1) - 48;
    if (n2 > 9) {
      n2 -= 7;
    }
    n = n + n2 & 0xFF;
    return (byte) n;
  }

  /**
   * 转换十六进制字符串为字节数组，按两个字符算一个字节
   *
   * @param inOrder
   *            为false时字节的顺序反过来
   * @param hex
   *            十六进制字符串，按顺序每两个字符算一个字节
   */
  public static byte[] hexToBytes(boolean inOrder, String hex) {
    return hexToBytesStride(inOrder, hex, false);
  }

  /**
   * 转换十六进制字符串为字节数组，stride3为true时按三个字符(第三字符为分隔符)算一个字节，否则按两个字符算一个字节
   *
   * @param inOrder
   *            为false时字节的顺序反过来
   */
  public static byte[] hexToBytesStride(boolean inOrder, String hex, boolean stride3) {
    String realhex = hex.toUpperCase();
    // With stride3 each byte uses two digits plus one separator and the last byte has none, so
    // "01:02" (5 chars) gives (5+1)/3 = 2 bytes read from positions 0 and 3; the separator
    // character itself is never checked.
    int len = stride3 ? (realhex.length() + 1) / 3 : realhex.length() / 2;
    byte[] data = new byte[len];
    int i = 0;
    int step = stride3 ? 3 : 2;
    for (int pos = 0; i < len; i++, pos += step) {
      int n1 = realhex.charAt(pos) - 48;
      int n2 = realhex.charAt(pos + 1) - 48;
      if (n1 > 9) {
        n1 -= 7;
      }
      if (n2 > 9) {
        n2 -= 7;
      }
      int b = n1 * 16 + n2;
      if (inOrder) {
        data[i] = (byte) b;
      } else {
        // With inOrder false the bytes are stored back to front, e.g. "0102" gives {0x02, 0x01}.
        data[len - 1 - i] = (byte) b;
      }
    }
    return data;
  }

  public static byte[] shortToBytes(boolean littleEndian, short data) {
    if (littleEndian) {
      return new byte[]{(byte) (data & 0xFF), (byte) ((data >> 8) & 0xFF)};
    } else {
      return new byte[]{(byte) ((data >> 8) & 0xFF), (byte) (data & 0xFF)};
    }
  }

  public static byte[] longToBytes(boolean littleEndian, long value) {
    byte[] data = new byte[8];
    for (int i = 0; i < 8; i++) {
      // Little-endian puts the lowest byte first by shifting i*8; big-endian shifts (7-i)*8 so
      // index 0 holds the top byte, e.g. 0x0102 gives {0,0,0,0,0,0,1,2}.
      int offset = littleEndian ? (i << 3) : ((7 - i) * 8);
      data[i] = (byte) ((value >> offset) & 0xFF);
    }
    return data;
  }

  public static byte[] intToBytes(boolean littleEndian, int value) {
    if (littleEndian) {
      return new byte[]{(byte) (value & 0xff), (byte) ((value >> 8) & 0xff), (byte) ((value >> 16) & 0xff),
          (byte) ((value >> 24) & 0xff)};
    }
    return new byte[]{(byte) ((value >> 24) & 0xff), (byte) ((value >> 16) & 0xff), (byte) ((value >> 8) & 0xff),
        (byte) (value & 0xff)};
  }

  /**
   * With bigEndian true the high byte comes first: 0x1234 gives {0x12, 0x34}.
   */
  public static byte[] intToTwoBytes(boolean bigEndian, int value) {
    if (bigEndian) {
      return new byte[]{(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    } else {
      return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }
  }

  /**
   * Returns one byte: bits 8-15 when highByte is true, else bits 0-7; 0x1234 gives {0x12} or
   * {0x34}.
   */
  public static byte[] intToSingleByte(boolean highByte, int value) {
    if (highByte) {
      return new byte[]{(byte) ((value >> 8) & 0xFF)};
    } else {
      return new byte[]{(byte) (value & 0xFF)};
    }
  }

  public static byte[] shortToSingleByte(boolean highByte, short value) {
    if (highByte) {
      return new byte[]{(byte) ((value >> 8) & 0xFF)};
    } else {
      return new byte[]{(byte) (value & 0xFF)};
    }
  }

  /**
   * Sums the unsigned bytes and keeps the low 8 bits: {0xFF, 0x02} sums to 257 and returns 0x01;
   * len 0 returns 0.
   */
  public static int checksum(byte[] data, int offset, int len) {
    long result = 0;
    for (int i = 0; i < len; i++) {
      result += data[offset + i] & 0xFF;
    }
    return (int) (result & 0xFF);
  }

  /**
   * Only the first four bytes are used; little-endian takes data[0] as the lowest byte, so
   * {1,0,0,0} gives 1.
   */
  public static int bytesToInt(boolean littleEndian, byte[] data) {
    if (littleEndian) {
      return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
    } else {
      return (data[3] & 0xFF) | ((data[2] & 0xFF) << 8) | ((data[1] & 0xFF) << 16) | ((data[0] & 0xFF) << 24);
    }
  }

  public static int bytesToIntBE(byte[] data) {
    return (data[3] & 0xFF) | ((data[2] & 0xFF) << 8) | ((data[1] & 0xFF) << 16) | ((data[0] & 0xFF) << 24);
  }

  public static short bytesToShortBE(byte[] data) {
    return (short) ((data[1] & 0xFF) | ((data[0] & 0xFF) << 8));
  }

  /**
   * Unlike bytesToShortBE, which returns {0xFF, 0xFE} as -2, this keeps the value unsigned and
   * returns 65534.
   */
  public static int bytesToUnsignedShort(byte[] data) {
    return (data[1] & 0xFF) | ((data[0] & 0xFF) << 8);
  }

  /**
   * Assembles len bytes from start as an unsigned number, reading forward for big-endian and
   * backward for little-endian; each step shifts the total left by 8, so beyond 8 bytes the
   * earliest bytes are shifted out.
   */
  public static long bytesToLong(boolean littleEndian, byte[] data, int start, int len) {
    long result = 0;
    if (!littleEndian) {
      for (int i = 0; i <= len - 1; i++) {
        int n = data[start + i];
        if (n < 0) {
          n = n + 256;
        }
        result = (result << 8) + n;
      }
    } else {
      for (int i = len - 1; i >= 0; i--) {
        int n = data[start + i];
        if (n < 0) {
          n = n + 256;
        }
        result = (result << 8) + n;
      }
    }
    return result;
  }

  // Widens a byte to a short as its unsigned value
  public static short byteToShort(byte b) {
    byte[] data = {0, b};
    return (short) ((data[1] & 0xFF) | ((data[0] & 0xFF) << 8));
  }

  /**
   * Negative bytes gain 256, so -1 becomes 255; the short result always lies in 0-255.
   */
  public static short unsignedByte(byte b) {
    short result = b;
    if (result < 0) {
      result = (short) (result + 256);
    }
    return result;
  }

  /**
   * Same widening for int: -1 becomes 4294967295.
   */
  public static long unsignedInt(int value) {
    long result = value;
    if (result < 0) {
      result = result + 4294967296L;
    }
    return result;
  }

  public static int unsignedShort(short value) {
    int result = value;
    if (result < 0) {
      result += 65536;
    }
    return result;
  }

  /**
   * Sets or clears one bit on the unsigned value and narrows back, e.g. setting bit 7 of 0x00
   * gives (byte) 0x80 and clearing bit 0 of 0x03 gives 0x02.
   */
  public static byte setByteBit(byte data, int bit, boolean value) {
    short n = unsignedByte(data);
    return value ? (byte) (n | (1 << bit)) : (byte) (n & ~(1 << bit));
  }

  public static int setIntBit(int data, int bit, boolean value) {
    long n = unsignedInt(data);
    return value ? (int) (n | (1 << bit)) : (int) (n & ~(1 << bit));
  }

  public static short setShortBit(short data, int bit, boolean value) {
    int n = unsignedShort(data);
    return value ? (short) (n | (1 << bit)) : (short) (n & ~(1 << bit));
  }

  public static boolean isIntBitSet(int data, int bit) {
    return (unsignedInt(data) & (1 << bit)) != 0;
  }

  public static boolean isShortBitSet(short data, int bit) {
    return (unsignedShort(data) & (1 << bit)) != 0;
  }

  public static boolean isByteBitSet(byte data, int bit) {
    return (unsignedByte(data) & (1 << bit)) != 0;
  }

  /**
   * Writes one value in the buffer's own byte order; value must be the boxed form of type, and
   * float and double are stored as their raw IEEE bit patterns. Any other type, such as boolean or
   * char, throws.
   */
  public static void putValue(ByteBuffer buffer, Object value, Class<?> type)
  {
    if (BinaryStruct.class.isAssignableFrom(type))
    {
      BinaryStruct struct = (BinaryStruct) value;
      // A nested struct is encoded separately with the same byte order as the outer buffer, and
      // its bytes are appended.
      boolean bigEndian = ByteOrder.BIG_ENDIAN.equals(buffer.order());
      buffer.put(writeStruct(struct, bigEndian));
    }
    else if (byte.class.equals(type))
      buffer.put((Byte) value);
    else if (short.class.equals(type))
      buffer.putShort((Short) value);
    else if (int.class.equals(type))
      buffer.putInt((Integer) value);
    else if (long.class.equals(type))
      buffer.putLong((Long) value);
    else if (float.class.equals(type))
      buffer.putInt(Float.floatToIntBits((Float) value));
    else if (double.class.equals(type))
      buffer.putLong(Double.doubleToLongBits((Double) value));
    else
      throw new RuntimeException("unsupported_type" + type.getName());
  }

  /**
   * 按照指定的字节序写结构值
   */
  public static byte[] writeStruct(BinaryStruct struct, boolean bigEndian)
  {
    try
    {
      List<FieldInfo> fieldList = getFieldInfos(struct.getClass());
      // All fields must fit in 128 bytes; a larger struct makes the put throw, which the catch
      // wraps in a RuntimeException.
      final int limit = 128;
      ByteBuffer buffer = ByteBuffer.allocate(limit);
      if (bigEndian)
        buffer.order(ByteOrder.BIG_ENDIAN);
      else
        buffer.order(ByteOrder.LITTLE_ENDIAN);
      for (FieldInfo fieldInfo : fieldList)
      {
        Field field = fieldInfo.field;
        Class<?> type = field.getType();
        Object value = field.get(struct);
        // Array fields write every element of the array they currently hold, so the array length,
        // not the lengthOf method, sets how many elements go out.
        if (!type.isArray())
          putValue(buffer, value, type);
        else
        {
          type = type.getComponentType();
          final int length = Array.getLength(value);
          for (int i = 0; i < length; i++)
          {
            Object element = Array.get(value, i);
            putValue(buffer, element, type);
          }
        }
      }
      ((Buffer) buffer).flip();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(buffer.array(), 0, buffer.limit());
      out.flush();
      byte[] result = out.toByteArray();
      out.close();
      return result;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public static class FieldInfo
  {
    public final Field field;
    /**
     * Holds the public no-argument method that gives an array field's element count, or null when
     * the field is not an array or no such method exists.
     */
    public final Method lengthMethod;

    public FieldInfo(Field field, Method lengthMethod)
    {
      this.field = field;
      this.lengthMethod = lengthMethod;
    }
  }

  /**
   * Looks up the field declared directly in cls, not an inherited one, and makes it accessible.
   * For an array field named data it tries a public lengthOfData, then lengthOfdata; if neither
   * exists lengthMethod stays null. Returns null when the field cannot be found, so getFieldInfos
   * skips that name.
   */
  public static FieldInfo createFieldInfo(Class<?> cls, String name)
  {
    try
    {
      Field field = cls.getDeclaredField(name);
      field.setAccessible(true);
      Method lengthMethod = null;
      if (field.getType().isArray())
      {
        try
        {
          String methodName = "lengthOf"
              + field.getName().substring(0, 1).toUpperCase()
              + field.getName().substring(1);
          lengthMethod = cls.getMethod(methodName);
        }
        catch (Exception e)
        {
          try
          {
            String methodName = "lengthOf" + field.getName();
            lengthMethod = cls.getMethod(methodName);
          }
          catch (Exception e2)
          {

          }
        }
      }
      return new FieldInfo(field, lengthMethod);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Walks from cls up the superclass chain, stopping after the class whose parent is BinaryStruct,
   * and instantiates each class to ask for its getFieldNames; each class therefore needs a
   * no-argument constructor. Names are inserted at the front in reverse, so parent fields precede
   * child fields and each keeps its listed order: parent [a, b] and child [c] give [a, b, c].
   */
  public static List<FieldInfo> getFieldInfos(Class<? extends BinaryStruct> cls) throws Exception
  {
    List<FieldInfo> fieldList = fieldCache.get(cls);
    if (fieldList != null)
      return fieldList;
    fieldList = new ArrayList<FieldInfo>();
    @SuppressWarnings("rawtypes")
    Class curr = cls;
    do
    {
      BinaryStruct struct = (BinaryStruct) curr.newInstance();
      List<String> fields = struct.getFieldNames();
      for (int i = fields.size() - 1; i >= 0; i--)
      {
        String name = fields.get(i);
        FieldInfo fieldInfo = createFieldInfo(curr, name);
        if (fieldInfo != null)
          fieldList.add(0, fieldInfo);
      }
      if (BinaryStruct.class.equals(curr.getSuperclass()))
        break;
      curr = curr.getSuperclass();
    }
    while (true);
    fieldCache.put(cls, fieldList);
    return fieldList;
  }

  /**
   * Reads one value in the reader's byte order, mirroring putValue; struct types recurse into
   * readStruct and unsupported types throw.
   */
  public static Object readValue(ByteReader reader, Class<?> type)
  {
    if (BinaryStruct.class.isAssignableFrom(type))
      return readStruct(reader, (Class<? extends BinaryStruct>) type);
    else if (byte.class.equals(type))
      return reader.readByte();
    else if (short.class.equals(type))
      return reader.readShort();
    else if (int.class.equals(type))
      return reader.readInt();
    else if (long.class.equals(type))
      return reader.readLong();
    else if (float.class.equals(type))
      return reader.readFloat();
    else if (double.class.equals(type))
      return reader.readDouble();
    else
      throw new RuntimeException("不支持的数据类型: " + type.getName());
  }

  /**
   * Returns null for a null reader, and also when anything fails during reading, after printing
   * the stack trace, so callers see null instead of an exception.
   */
  public static <T extends BinaryStruct> T readStruct(ByteReader reader, Class<T> cls)
  {
    if (reader == null)
      return null;
    T result;
    try
    {
      result = cls.newInstance();
      List<FieldInfo> fields = getFieldInfos(cls);
      // Fields are filled in list order, so a lengthOf method can use values from fields read
      // before it.
      for (FieldInfo fieldInfo : fields)
      {
        Field field = fieldInfo.field;
        Class<?> type = field.getType();
        if (!type.isArray())
          field.set(result, readValue(reader, type));
        else
        {
          Class<?> elementType = type.getComponentType();
          Object value = field.get(result);
          int arraySize = 0;
          // An array already allocated by the constructor fixes the count; otherwise the lengthOf
          // result is converted through its string form, so any numeric return type that prints as
          // an int works, and a new array is stored on the field.
          if (value != null)
            arraySize = Array.getLength(value);
          else if (fieldInfo.lengthMethod != null)
          {
            arraySize = new Integer(String.valueOf(fieldInfo.lengthMethod.invoke(result)));
            value = Array.newInstance(elementType, arraySize);
            field.set(result, value);
          }
          else
            throw new RuntimeException(String.format("%s%s", "field_length_not_defined", field.getName()));
          // The element count is capped at the remaining byte count; for a byte array and a short
          // payload the unread tail keeps its default zeros.
          if (arraySize > reader.remaining())
            arraySize = reader.remaining();
          for (int i = 0; i < arraySize; i++)
          {
            Object item = readValue(reader, elementType);
            Array.set(value, i, item);
          }
        }
      }
      return result;
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Writes the high byte then the low byte, so 0x1A2B gives "1A2B".
   */
  public static String shortToHex(short s)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(byteToHex((byte) ((s & 0xff00) >> 8)));
    sb.append(byteToHex((byte) (s & 0xff)));
    return sb.toString();
  }

  public static String byteToHex(byte b)
  {
    // Adds 256 to negative bytes so -1 maps to 255 and indexes "FF"; the result is always two
    // upper-case characters.
    int unsigned = b;
    if (b < 0)
    {
      unsigned = 256 + unsigned;
    }
    char[] digits = new char[2];
    digits[0] = HEX_DIGITS.charAt(unsigned / 16);
    digits[1] = HEX_DIGITS.charAt(unsigned % 16);
    return new String(digits);
  }

  public static String intToHex(int n)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(byteToHex((byte) ((n & 0xff000000) >> 24)));
    sb.append(byteToHex((byte) ((n & 0xff0000) >> 16)));
    sb.append(byteToHex((byte) ((n & 0xff00) >> 8)));
    sb.append(byteToHex((byte) (n & 0xff)));
    return sb.toString();
  }

  public static String longToHex(long value)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(byteToHex((byte) ((value & 0xff00000000000000L) >> 56)));
    sb.append(byteToHex((byte) ((value & 0x00ff000000000000L) >> 48)));
    sb.append(byteToHex((byte) ((value & 0x0000ff0000000000L) >> 40)));
    sb.append(byteToHex((byte) ((value & 0x000000ff00000000L) >> 32)));
    sb.append(byteToHex((byte) ((value & 0x00000000ff000000L) >> 24)));
    sb.append(byteToHex((byte) ((value & 0x0000000000ff0000L) >> 16)));
    sb.append(byteToHex((byte) ((value & 0x000000000000ff00L) >> 8)));
    sb.append(byteToHex((byte) ((value & 0x00000000000000ffL))));
    return sb.toString();
  }

  /**
   * 比较两个组字节是否相等
   */
  public static boolean arrayEquals(byte[] b1, byte[] b2) {
    // Null on either side returns false, even when both are null.
    if (b1 == null || b2 == null) {
      return false;
    }
    if (b1.length != b2.length) {
      return false;
    }
    for (int i = 0; i < b1.length; i++) {
      if (b1[i] != b2[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compares the first length bytes, or the whole prefix when length is zero or negative; a prefix
   * longer than the value returns false before any comparison. {1, 2} matches {1, 2, 3} with
   * length 0.
   */
  public static boolean prefixMatches(byte[] binPrefix, byte[] binValue, int length) {
    if (binPrefix == null || binValue == null)
      return false;
    if (binPrefix.length > binValue.length)
      return false;
    if (length <= 0)
      length = binPrefix.length;
    for (int i = 0; i < length; i++) {
      if (binPrefix[i] != binValue[i])
        return false;
    }
    return true;
  }

  /**
   * 判断一个字节数组是否都是零值
   */
  public static boolean isZero(byte[] data, int offset, int count) {
    // A count of 0 returns true.
    for (int i = 0; i < count; i++) {
      if (data[offset + i] != 0) {
        return false;
      }
    }
    return true;
  }

  public static byte[] copyOfRange(byte[] data, int offset, int count) {
    byte[] result = new byte[count];
    System.arraycopy(data, offset, result, 0, count);
    return result;
  }

  /**
   * Sizes the result from all inputs first, then copies each in argument order: {1} and {2, 3}
   * give {1, 2, 3}.
   */
  public static byte[] concat(byte[]... bytesList) {
    int totalLength = 0;
    for (int i = 0; i < bytesList.length; i++) {
      totalLength = totalLength + bytesList[i].length;
    }
    byte[] result = new byte[totalLength];
    int offset = 0;
    for (int i = 0; i < bytesList.length; i++) {
      System.arraycopy(bytesList[i], 0, result, offset, bytesList[i].length);
      offset = offset + bytesList[i].length;
    }
    return result;
  }

  public static byte[] concatList(List<byte[]> bytesList) {
    int totalLength = 0;
    for (int i = 0; i < bytesList.size(); i++) {
      totalLength = totalLength + bytesList.get(i).length;
    }
    byte[] result = new byte[totalLength];
    int offset = 0;
    for (int i = 0; i < bytesList.size(); i++) {
      System.arraycopy(bytesList.get(i), 0, result, offset, bytesList.get(i).length);
      offset = offset + bytesList.get(i).length;
    }
    return result;
  }

  /**
   * Separator (char) 0 means none, so {0x0A, 0x0B} gives "0A0B", or "0B0A" when inOrder is false.
   */
  public static String toHexString(boolean inOrder, byte[] bytes) {
    return toHexStringRange(inOrder, bytes, (char) 0, 0, bytes.length);
  }

  public static String toHexStringSeparated(boolean inOrder, byte[] bytes, char separator) {
    return toHexStringRange(inOrder, bytes, separator, 0, bytes.length);
  }

  /**
   * separator 0 means no separator. For {0x01, 0x02} with ':', inOrder true gives "01:02" and
   * false gives "02:01".
   */
  public static String toHexStringRange(boolean inOrder, byte[] bytes, char separator, int offset, int count) {
    StringBuffer buff = new StringBuffer();
    if (inOrder) {
      for (int i = 0; i < count; i++) {
        if (i > 0 && separator != 0)
          buff.append(separator);
        buff.append(byteToHex(bytes[offset + i]));
      }
    } else {
      // Walking backwards, a separator goes before every byte except the first one written, which
      // is the one at count - 1.
      for (int i = count - 1; i >= 0; i--) {
        if (i < count - 1 && separator != 0)
          buff.append(separator);
        buff.append(byteToHex(bytes[offset + i]));
      }
    }
    return buff.toString();
  }

  public static String toHexStringOffset(boolean inOrder, byte[] bytes, int offset, int count) {
    return toHexStringRange(inOrder, bytes, (char) 0, offset, count);
  }

  /**
   * 转换字节数据为字符串
   *
   * @param inOrder
   *            为false时字节数据的顺序反过来
   */
  public static String bytesToString(boolean inOrder, byte[] data) {
    // Zero bytes are skipped wherever they occur rather than ending the text, and each other byte
    // becomes one char directly.
    StringBuffer buf = new StringBuffer();
    int length = data.length;
    if (inOrder) {
      for (int i = 0; i < length; i++) {
        if (data[i] != 0) {
          buf.append((char) data[i]);
        }
      }
    } else {
      for (int i = length - 1; i >= 0; i--) {
        if (data[i] != 0) {
          buf.append((char) data[i]);
        }
      }
    }
    return buf.toString();
  }

  /**
   * Decodes up to the first zero byte with the platform default charset and trims surrounding
   * whitespace; a leading zero or an empty array gives "".
   */
  public static String bytesToCString(byte[] bytes)
  {
    try
    {
      int len = 0;
      while (len < bytes.length && bytes[len] != 0)
        len++;
      if (len <= 0)
        return "";
      return new String(bytes, 0, len).trim();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same as bytesToCString but with a named charset; an unknown charset name surfaces as a
   * RuntimeException.
   */
  public static String bytesToCStringCharset(byte[] bytes, String charset)
  {
    try
    {
      int len = 0;
      while (len < bytes.length && bytes[len] != 0)
        len++;
      if (len <= 0)
        return "";
      return new String(bytes, 0, len, charset).trim();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Encodes value with the MS936 charset, fills the whole array with fill, then copies as many
   * encoded bytes as fit: a 4-byte array and "AB" give 'A', 'B', fill, fill; longer text is cut at
   * the array length.
   */
  public static void copyGbkPadded(byte[] bytes, String value, byte fill)
  {
    try
    {
      byte[] src = value.getBytes("MS936");
      Arrays.fill(bytes, fill);
      System.arraycopy(src, 0, bytes, 0, Math.min(bytes.length, src.length));
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
}
