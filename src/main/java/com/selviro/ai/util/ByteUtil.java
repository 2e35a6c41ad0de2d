package com.selviro.ai.util;

/**
 * Byte array helpers.
 */
public class ByteUtil {

    public static byte[] mergeArrays(byte[] first, byte[] second) {
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** Copies length bytes from start; the length is cut at the end of the array. */
    public static byte[] sliceByteArray(byte[] data, int start, int length) {
        int len = Math.max(0, Math.min(length, data.length - start));
        byte[] out = new byte[len];
        System.arraycopy(data, start, out, 0, len);
        return out;
    }
}
