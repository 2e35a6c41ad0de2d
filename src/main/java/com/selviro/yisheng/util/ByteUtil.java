package com.selviro.yisheng.util;

/**
 * Hex text of bytes, as the advert decoding in BLEDeviceManager reads it.
 */
public class ByteUtil {
    /** Two upper-case hex digits, e.g. "C7". */
    public static String byteToHexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** a XOR b as "0xAB " (upper case, trailing space), the form the MAC rebuild expects. */
    public static String hexBitwiseXOR(byte a, byte b) {
        return String.format("0x%02X ", (a ^ b) & 0xFF);
    }

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) sb.append(byteToHexString(b));
        return sb.toString();
    }
}
