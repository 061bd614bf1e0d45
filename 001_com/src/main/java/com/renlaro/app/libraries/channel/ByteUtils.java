/*
 * Converts between Java primitives and byte arrays at a given offset, and also joins, slices and
 * compares arrays by prefix. Byte order differs by method: readShort, readInt, readUnsignedInt,
 * readLong, shortToBytes and intToBytes put the low byte first, while readUnsignedShort,
 * readLongBigEndian, readChar, longToBytes and charToBytes put the high byte first. A reader must
 * therefore be paired with a writer of the same order. Every reader indexes the array directly and
 * throws ArrayIndexOutOfBoundsException when fewer bytes than the type needs remain after pos.
 */
package com.renlaro.app.libraries.channel;

/**
 * 字节工具
 */
public class ByteUtils {

  /**
   * 读取short，低八位在前
   *
   * @param b 字节数组
   */
  public static short readShort(byte[] b, int pos) {
    int i1, i2;
    i1 = b[pos] & 0xff;
    i2 = b[pos + 1] & 0xff;
    // Example: bytes 01 02 give 0x0201 = 513, and FF FF give -1 because the final cast to short
    // keeps the sign bit.
    return (short) ((short) (i1 | i2 << 8) & 0xffff);
  }

  /**
   * 读取无符号short，高八位在前
   * 注意：java的short本身为有符号，不符合实际要求
   */
  public static int readUnsignedShort(final byte[] b, int pos) {
    int i1, i2;
    i1 = b[pos + 1] & 0xff;
    i2 = b[pos] & 0xff;
    // Unlike readShort, the first byte is the high one here: bytes 01 02 give 0x0102 = 258, and FF
    // FF give 65535 because the result stays an int.
    return (i1 | i2 << 8) & 0xffff;
  }

  /**
   * 读取int(有符号)，低八位在前
   * <pre>
   * 四个字节保存int类型的数值
   * e8030000
   * 03e8
   * </pre>
   *
   * @param b 字节数组
   */
  public static int readInt(final byte[] b, int pos) {
    int i1, i2, i3, i4;

    i1 = b[pos] & 0xff;
    i2 = b[pos + 1] & 0xff;
    i3 = b[pos + 2] & 0xff;
    i4 = b[pos + 3] & 0xff;
    // i4 << 24 sets the sign bit when the last byte is 0x80 or more, so FF FF FF FF reads as -1.
    return i1 | i2 << 8 | i3 << 16 | i4 << 24;
  }

  /**
   * 读取无符号int，结果为long
   * 注意：
   * 1.java本身为有符号int，不符合实际需求；
   * 需要用&0xffffffffL，使无符号生效
   */
  public static long readUnsignedInt(final byte[] b, int pos) {
    long lo, l1, l2, l3, l4;

    l1 = b[pos] & 0xff;
    l2 = b[pos + 1] & 0xff;
    l3 = b[pos + 2] & 0xff;
    l4 = b[pos + 3] & 0xff;

    lo = l1 | l2 << 8L | l3 << 16L | l4 << 24L;

    // The shifts above run on long values, so FF FF FF FF becomes 4294967295 rather than -1; the
    // mask keeps the result within 32 bits.
    lo = lo & 0xffffffffL;
    return lo;
  }

  /**
   * 读取long(有符号)，高八位在前
   * 注意：
   * 1.long本身为有符号，符合实际需求
   */
  public static long readLongBigEndian(final byte[] b, int pos) {
    long value = 0;
    for (int i = 0; i < 8; i++) {
      // Byte i lands at bit 56 - 8 * i, so b[pos] becomes the most significant byte.
      int shift = (8 - 1 - i) * 8;
      value |= (long) (b[pos + i] & 0x000000FF) << shift;
    }
    return value;
  }

  /**
   * 高八位在后
   */
  public static long readLong(final byte[] b, int pos) {
    long value = 0;
    for (int i = 0; i <= 56; i += 8) {
      // pos advances one byte per 8-bit step, so b[pos] becomes the least significant byte and
      // b[pos + 7] the most significant.
      value |= (long) (b[pos] & 0xff) << i;
      pos++;
    }
    return value;
  }

  public static float readFloat(final byte[] b, int pos) {
    int lo = readInt(b, pos);
    return Float.intBitsToFloat(lo);
  }

  public static double readDouble(final byte[] b, int pos) {
    // Decodes through readLong, so the 8 bytes are taken low byte first.
    return Double.longBitsToDouble(readLong(b, pos));
  }

  public static boolean readBoolean(final byte[] b, int pos) {
    // Any non-zero byte counts as true, not only 0x01.
    return (b[pos]) != 0x00;
  }

  public static byte[] shortToBytes(final short i) {
    byte[] bRefArr = new byte[2];
    // 低八位在前
    bRefArr[0] = (byte) (i & 0xff);
    // 高八位在后
    bRefArr[1] = (byte) ((i & 0xff00) >> 8);
    return bRefArr;
  }

  /**
   * int转字节数组，低八位在前
   */
  public static byte[] intToBytes(int i) {
    final byte[] bRefArr = new byte[4];

    // 低八位
    bRefArr[0] = intToByte(i);
    // 9-16位为bytes[1]
    bRefArr[1] = intToByte(i >> 8);
    // 17-24位为bytes[2]
    bRefArr[2] = intToByte(i >> 16);
    // 25-32位为byte[3]
    bRefArr[3] = intToByte(i >>> 24);
    return bRefArr;
  }

  /**
   * long转字节数组，高八位在前
   */
  public static byte[] longToBytes(long l) {
    byte[] bRefArr = new byte[8];
    int i = 0;
    // end steps through 56, 48, ... 0, so the first slot receives the highest byte;
    // readLongBigEndian reads this layout back.
    for (int end = 64 - 8; end >= 0; end -= 8) {
      // 高位在前，低位在后
      bRefArr[i++] = (byte) ((l >> end) & 0xff);
    }
    return bRefArr;
  }

  public static byte[] floatToBytes(float l) {
    int lo = Float.floatToIntBits(l);
    return intToBytes(lo);
  }

  public static byte[] doubleToBytes(double l) {
    long lo = Double.doubleToLongBits(l);
    // Written high byte first, through longToBytes.
    return longToBytes(lo);
  }

  public static byte[] booleanToBytes(boolean l) {
    byte temp = (byte) (l ? 0x01 : 0x00);
    return new byte[] {
        temp
    };
  }

  public static char readChar(final byte[] b, int pos) {
    int i1 = b[pos] & 0xff;
    int i2 = b[pos + 1] & 0xff;
    // The first byte is the high one, matching charToBytes: bytes 00 41 give 'A'.
    int value = i1 << 8 | i2;
    return (char) value;
  }

  public static byte[] charToBytes(char ch) {
    byte[] bRefArr = new byte[2];
    bRefArr[0] = (byte) ((ch & 0xff00) >> 8);
    bRefArr[1] = (byte) (ch & 0xff);
    return bRefArr;
  }

  public static byte[] byteToBytes(byte b) {
    return new byte[] {
        b
    };
  }

  public static int toUnsignedInt(byte x) {
    // The mask drops sign extension: byte -1 becomes 255.
    return ((int) x) & 0xff;
  }

  public static byte intToByte(int i) {
    return (byte) i;
  }

  /**
   * 连接字节数组
   */
  public static byte[] concat(byte[]... rest) {
    int l = 0;
    for (byte[] bytes : rest) {
      // A null element throws NullPointerException here, before anything is allocated.
      l += bytes.length;
    }
    byte[] result = new byte[l];

    int pos = 0;
    for (byte[] bytes : rest) {
      System.arraycopy(bytes, 0, result, pos, bytes.length);
      pos += bytes.length;
    }
    return result;
  }

  /**
   * 在数据内部拷贝一份
   */
  public static byte[] copyRange(byte[] data, int offset, int size) {
    // A size of zero or less means copy from offset to the end: with length 10, offset 4 and size
    // 0, 6 bytes are copied.
    if (size <= 0) {
      size = data.length - offset;
    }

    byte[] copy = new byte[size];
    System.arraycopy(data, offset, copy, 0, size);
    return copy;
  }

  /**
   * 判断两个字节数组的前缀是否相同
   */
  public static boolean prefixEquals(byte[] data1, byte[] data2, int length) {
    // Two nulls count as equal; a single null does not.
    if (data1 == null && data2 == null) {
      return true;
    }
    if (data1 == null || data2 == null) {
      return false;
    }
    if (data1 == data2) {
      return true;
    }
    // Only the first min(length, data1.length, data2.length) bytes are compared, so {1, 2} and {1,
    // 2, 3} with length 3 count as equal.
    for (int i = 0; i < data1.length && i < data2.length && i < length; i++) {
      if (data1[i] != data2[i]) {
        return false;
      }
    }
    return true;
  }
}
