package org.obvabex.common.utils;

/**
 * The project keeps some strings as byte tables. This decodes nothing: it returns the bytes as
 * they are, as a string.
 */
public class StringCodeUtils {

    public static String decodeString(byte[] bytes) {
        return bytes == null ? "" : new String(bytes);
    }
}
