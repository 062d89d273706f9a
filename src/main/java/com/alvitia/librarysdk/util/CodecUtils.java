/*
 * Converts between bytes and hex text, and computes the scale's check byte over a hex command.
 */
package com.alvitia.librarysdk.util;

import java.util.Locale;

public class CodecUtils {
    /**
     * Upper-case hex, two digits a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte from widening, so (byte) 0xAB formats as
            // "AB" and not as eight digits.
            hex.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Reads hex digits of either case, two a byte.
     */
    public static byte[] hexStringToBytes(String hex) {
        // A string of odd length loses its last digit, and a pair that is not hex throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The scale's check byte: the sum of the bytes, AND 0x7F, as two hex digits.
     */
    public static String computeChecksum(String hex) {
        int sum = 0;
        for (byte b : hexStringToBytes(hex)) {
            sum += b & 0xFF;
        }
        // Only the low seven bits are kept, so the result runs from 00 to 7F. For example, bytes
        // 80 and 05 sum to 0x85, which gives "05".
        return String.format(Locale.US, "%02X", sum & 0x7F);
    }
}
