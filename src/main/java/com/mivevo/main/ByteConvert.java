/*
 * Converts between an int and four bytes, most significant first, and reverses a 4-byte group. For
 * example, 0x01020304 becomes {1, 2, 3, 4}, and bytesToInt masks each byte with 0xff so that 0x80
 * adds 128, not -128.
 */
package com.mivevo.main;

/**
 * Byte order helpers; ints are packed most significant byte first.
 */
public class ByteConvert {

    private ByteConvert() {
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }

    /**
     * Writes the first four bytes of src into dst in reverse order.
     */
    public static void bytesReverseToBytes(byte[] src, byte[] dst) {
        for (int i = 0; i < 4; i++) {
            dst[i] = src[3 - i];
        }
    }
}
