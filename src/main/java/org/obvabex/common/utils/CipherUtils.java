/*
 * Deprecated static facade that forwards to CipherUtil and adds only a hex-string overload of DES
 * decryption.
 */
package org.obvabex.common.utils;

import okio.ByteString;

@Deprecated
public class CipherUtils {

    public static String getDesKey(int length) {
        return CipherUtil.getDesKey(length);
    }

    public static String encodeBase64(String src) {
        return CipherUtil.encodeBase64(src);
    }

    public static String encodeBase64(final byte[] bytes) {
        return CipherUtil.encodeBase64(bytes);
    }

    public static byte[] DES_encrypt(String src, String key) {
        return CipherUtil.DES_encrypt(src, key);
    }

    public static byte[] DES_decrypt(byte[] src, String key) {
        return CipherUtil.DES_decrypt(src, key);
    }

    public static String DES_decrypt(String hexStr, String key) {
        // okio's decodeHex throws IllegalArgumentException for odd-length or non-hex input. A null
        // decryption result becomes an empty string, and the bytes are turned into text with the
        // platform default charset.
        final byte[] src = ByteString.decodeHex(hexStr).toByteArray();
        final byte[] bt = DES_decrypt(src, key);
        String result = "";
        if (bt == null) {
            return result;
        }
        result = new String(bt);
        return result;
    }

}
