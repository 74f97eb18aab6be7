/*
 * Crypto and encoding helpers. AES-128 keys are created and used for CBC encryption with a fresh
 * IV, RSA encrypts with an X.509 public key, and DES runs in ECB mode with a string key. Base64
 * encoding and random letter-and-digit keys are also provided. All random values come from one
 * shared SecureRandom. AES and DES return null on failure, while RSA throws IllegalStateException.
 */
package org.obvabex.common.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (request bodies), RSA (wrapping the AES key with the server's public key), DES and Base64.
 */
public class CipherUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    public static class AES {

        /**
         * The cipher text is returned with its IV because decrypting needs the same IV.
         */
        public static class CipherResult {
            public final byte[] cipherText;
            public final byte[] iv;

            public CipherResult(byte[] cipherText, byte[] iv) {
                this.cipherText = cipherText;
                this.iv = iv;
            }
        }

        /** A random 128-bit key. */
        public static byte[] generateKey() {
            // 16 bytes give a 128-bit AES key.
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            return key;
        }

        /** AES/CBC/PKCS5Padding with a random IV; null when data is null or encryption fails. */
        public static CipherResult encrypt(byte[] key, byte[] data) {
            if (data == null) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The IV is as long as the block size, which is 16 bytes for AES.
                byte[] iv = new byte[cipher.getBlockSize()];
                RANDOM.nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                // PKCS5 padding rounds the output up to a whole block: 20 bytes become 32, and 16
                // bytes also become 32.
                return new CipherResult(cipher.doFinal(data), iv);
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class RSA {

        /** RSA/ECB/PKCS1Padding with an X.509 encoded public key. */
        public static byte[] encryptByPublicKey(byte[] publicKey, byte[] data) {
            try {
                KeyFactory factory = KeyFactory.getInstance("RSA");
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, factory.generatePublic(new X509EncodedKeySpec(publicKey)));
                return cipher.doFinal(data);
            } catch (Exception e) {
                // Any failure, such as a key that is not valid X.509, becomes an unchecked
                // exception rather than null.
                throw new IllegalStateException(e);
            }
        }
    }

    public static String encodeBase64(String src) {
        // getBytes uses the platform default charset.
        return src == null ? null : encodeBase64(src.getBytes());
    }

    public static String encodeBase64(byte[] bytes) {
        // NO_WRAP keeps the output on a single line.
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** A random key of the given length, of letters and digits. */
    public static String getDesKey(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static byte[] DES_encrypt(String src, String key) {
        return src == null ? null : des(Cipher.ENCRYPT_MODE, src.getBytes(), key);
    }

    public static byte[] DES_decrypt(byte[] src, String key) {
        return des(Cipher.DECRYPT_MODE, src, key);
    }

    private static byte[] des(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec takes the first 8 bytes of the key and throws on fewer, so a key shorter
            // than 8 bytes gives null.
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure, including bad padding when decrypting, returns null.
            return null;
        }
    }
}
