/*
 * Hex digest helpers. md5Hex and hmacSha256Hex hash byte arrays and render the result through
 * toHex as uppercase hex; both return "" when algorithm or key setup throws. digestString builds a
 * fixed prefix followed by two hex chars per input character. It narrows every char of that text
 * to one byte and returns the MD5 of the bytes in lowercase.
 */
package com.weltetia.sdk.jdupgrade.inner.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtils {

    /**
     * Masks to the low 8 bits and pads to two digits, so 10 gives "0a" and a char above 0xFF loses
     * its high byte.
     */
    private static String toHexByte(int b) {
        StringBuilder sb = new StringBuilder();
        String s = Integer.toHexString(b & 0xff);
        if (s.length() == 1) {
            sb.append('0');
        }
        sb.append(s);
        return sb.toString();
    }

    public static String digestString(String content) {
        // The prefix chars go through the same narrowing to bytes below as the hex text, so they
        // are part of the hashed input.
        StringBuilder sb = new StringBuilder("\uff96\uff8dC\uff8b$\uffd2\uffe7\uffca");
        String s;
        int i;
        int len;
        if (content != null) {
            for (i = 0; i < content.length(); i++) {
                s = toHexByte(content.charAt(i));
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s);
            }
        }
        len = sb.length();
        byte[] bytes = new byte[len];
        for (i = 0; i < len; i++) {
            // Each char is cast to its low 8 bits; a null content hashes the prefix alone.
            bytes[i] = (byte) sb.charAt(i);
        }
        return md5Hex(bytes).toLowerCase();
    }

    public static String md5Hex(byte[] content) {
        String hex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(content);
            hex = toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hex;
    }

    public static String hmacSha256Hex(byte[] content, byte[] key) {
        String hex = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            hex = toHex(mac.doFinal(content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    /**
     * Each byte gives its high nibble, via an unsigned shift and mask, then its low nibble; for
     * example, byte 0xA5 becomes "A5".
     */
    private static String toHex(byte[] buf) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            str.append("0123456789ABCDEF".charAt((buf[i] >>> 4) & 0x0f));
            str.append("0123456789ABCDEF".charAt(buf[i] & 0x0f));
        }
        return str.toString();
    }
}
