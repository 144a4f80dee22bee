/*
 * Converts primitive numbers to and from byte arrays through java.nio.ByteBuffer; every overload
 * funnels into the variants that take an explicit ByteOrder. A null ByteOrder argument falls back
 * to the static defaultByteOrder, which starts as the platform's native order and can be replaced
 * with SetDefaultByteOrder. Because that default is shared static state, changing it affects every
 * later call that passes no order. Readers check for a null array and a negative start index, and
 * ByteBuffer.wrap rejects a start index that leaves too few bytes.
 */
package de.quadato.common.types;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class BitConverter {

    /**
     * Changed by SetDefaultByteOrder; multi-byte values written under one default and read under
     * the other come back with their bytes swapped.
     */
    public static ByteOrder defaultByteOrder = ByteOrder.nativeOrder();

    /**
     * Swaps the byte order of an int: it writes the four bytes in the default order and reads them
     * back reversed in the same order. So 0x01020304 becomes 0x04030201 whichever order is the
     * default.
     */
    public static int Reverse(int value) {
        byte[] intBytes = GetBytes(value);
        return ToInt32(new byte[]{intBytes[3], intBytes[2], intBytes[1], intBytes[0]});
    }

    public static byte[] GetBytes(double value) {
        return GetBytes(value, defaultByteOrder);
    }

    public static byte[] GetBytes(float value) {
        return GetBytes(value, defaultByteOrder);
    }

    public static byte[] GetBytes(long value) {
        return GetBytes(value, defaultByteOrder);
    }

    public static byte[] GetBytes(short value) {
        return GetBytes(value, defaultByteOrder);
    }

    public static byte[] GetBytes(int value) {
        return GetBytes(value, defaultByteOrder);
    }

    public static ByteOrder GetDefaultByteOrder() {
        return defaultByteOrder;
    }

    public static double ToDouble(byte[] bytes) {
        return ToDouble(bytes, 0, defaultByteOrder);
    }

    public static float ToFloat(byte[] bytes) {
        return ToFloat(bytes, 0, defaultByteOrder);
    }

    public static long ToInt64(byte[] bytes) {
        return ToInt64(bytes, 0, defaultByteOrder);
    }

    public static short ToInt16(byte[] bytes) {
        return ToInt16(bytes, 0, defaultByteOrder);
    }

    public static int ToInt32(byte[] bytes) {
        return ToInt32(bytes, 0, defaultByteOrder);
    }

    public static int ToUInt16(byte[] bytes) { return ToUInt16(bytes, 0, defaultByteOrder); }

    public static long ToUInt32(byte[] bytes) { return ToUInt32(bytes, 0, defaultByteOrder); }

    public static byte[] GetBytes(double value, ByteOrder byteOrder) {
        return ByteBuffer.allocate(8).order(byteOrder == null ? defaultByteOrder : byteOrder).putDouble(value).array();
    }

    public static byte[] GetBytes(float value, ByteOrder byteOrder) {
        return ByteBuffer.allocate(4).order(byteOrder == null ? defaultByteOrder : byteOrder).putFloat(value).array();
    }

    public static byte[] GetBytes(long value, ByteOrder byteOrder) {
        return ByteBuffer.allocate(8).order(byteOrder == null ? defaultByteOrder : byteOrder).putLong(value).array();
    }

    public static byte[] GetBytes(short value, ByteOrder byteOrder) {
        return ByteBuffer.allocate(2).order(byteOrder == null ? defaultByteOrder : byteOrder).putShort(value).array();
    }

    /**
     * Writes the value into a fresh buffer of the type's width; for 1 this gives {0,0,0,1} in
     * BIG_ENDIAN and {1,0,0,0} in LITTLE_ENDIAN.
     */
    public static byte[] GetBytes(int value, ByteOrder byteOrder) {
        return ByteBuffer.allocate(4).order(byteOrder == null ? defaultByteOrder : byteOrder).putInt(value).array();
    }

    public static void SetDefaultByteOrder(ByteOrder defaultByteOrder) {
        BitConverter.defaultByteOrder = defaultByteOrder;
    }

    public static double ToDouble(byte[] bytes, int startIndex) {
        return ToDouble(bytes, startIndex, defaultByteOrder);
    }

    public static float ToFloat(byte[] bytes, int startIndex) {
        return ToFloat(bytes, startIndex, defaultByteOrder);
    }

    public static long ToInt64(byte[] bytes, int startIndex) {
        return ToInt64(bytes, startIndex, defaultByteOrder);
    }

    public static short ToInt16(byte[] bytes, int startIndex) {
        return ToInt16(bytes, startIndex, defaultByteOrder);
    }

    public static int ToInt32(byte[] bytes, int startIndex) {
        return ToInt32(bytes, startIndex, defaultByteOrder);
    }

    public static int ToUInt16(byte[] bytes, int startIndex) { return ToUInt16(bytes, startIndex, defaultByteOrder); }

    public static long ToUInt32(byte[] bytes, int startIndex) { return ToUInt32(bytes, startIndex, defaultByteOrder); }

    /**
     * The negative-index check throws ArrayIndexOutOfBoundsException before ByteBuffer can throw
     * its own IndexOutOfBoundsException.
     */
    public static double ToDouble(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return ByteBuffer.wrap(bytes, startIndex, 8).order(byteOrder == null ? defaultByteOrder : byteOrder).getDouble();
        }
    }

    public static float ToFloat(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return ByteBuffer.wrap(bytes, startIndex, 4).order(byteOrder == null ? defaultByteOrder : byteOrder).getFloat();
        }
    }

    public static short ToInt16(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return ByteBuffer.wrap(bytes, startIndex, 2).order(byteOrder == null ? defaultByteOrder : byteOrder).getShort();
        }
    }

    /**
     * Reads exactly four bytes starting at startIndex, because wrap sets the position there and
     * bytes before startIndex are ignored. If fewer than four bytes remain from startIndex, for
     * example start 5 in an 8-byte array, wrap throws IndexOutOfBoundsException.
     */
    public static int ToInt32(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return ByteBuffer.wrap(bytes, startIndex, 4).order(byteOrder == null ? defaultByteOrder : byteOrder).getInt();
        }
    }

    public static long ToInt64(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return ByteBuffer.wrap(bytes, startIndex, 8).order(byteOrder == null ? defaultByteOrder : byteOrder).getLong();
        }
    }

    /**
     * Widens the signed short to an int and masks off the sign extension, so bytes {0xFF,0xFF}
     * read as 65535 instead of -1.
     */
    public static int ToUInt16(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return (ToInt16(bytes, startIndex, byteOrder) & 0xffff);
        }
    }

    /**
     * Same idea with a long mask: an int of -1 becomes 4294967295, which is why the result type is
     * long.
     */
    public static long ToUInt32(byte[] bytes, int startIndex, ByteOrder byteOrder) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes is null");
        } else if (startIndex < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            return (ToInt32(bytes, startIndex, byteOrder) & 0xffffffffL);
        }
    }

}
