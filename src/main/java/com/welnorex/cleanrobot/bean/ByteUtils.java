/*
 * Converts an int, or the IEEE 754 bit pattern of a float, into four bytes in little-endian order,
 * with the lowest byte at index 0. For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
 */
package com.welnorex.cleanrobot.bean;

public class ByteUtils {
    public static byte[] getByteArray(int value) {
        byte[] byteArray = new byte[4];
        byteArray[3] = (byte) ((value & 0xFFFFFF00) >> 24);
        byteArray[2] = (byte) ((value & 0xFFFF0000) >> 16);
        byteArray[1] = (byte) ((value & 0xFFFFFF00) >> 8);
        byteArray[0] = (byte) (value & 0xFF);

        return byteArray;
    }

    public static byte[] getByteArray(float value) {
        return ByteUtils.getByteArray(Float.floatToIntBits(value));
    }
}
