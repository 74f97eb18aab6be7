/*
 * Turns bytes into lower-case hex, two characters per byte.
 */
package org.obvabex.common.utils;

public class Hex {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lower-case hex of the bytes; null for null. */
    public static String encodeHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops sign extension: byte 0xA5 is -91, >> 4 gives ...FA, and & 0xF leaves
            // 10, so the output is "a5".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }
}
