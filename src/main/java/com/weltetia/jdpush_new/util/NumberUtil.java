/*
 * Round-trips a short through two bytes; for example, 300 becomes {1, 44}.
 */
package com.weltetia.jdpush_new.util;

/**
 * 报文头的数字转换: 2字节, 高位在前
 */
public class NumberUtil {

    public static byte[] get2ByteArray(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static short getShort(byte[] bytes) {
        // Masking with 0xFF stops sign extension, so {1, -1} gives 511, not -1.
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }
}
