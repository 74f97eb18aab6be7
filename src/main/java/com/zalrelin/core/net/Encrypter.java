/*
 * Hybrid-encrypts request bodies. encryptBody makes a fresh AES key and a random IV, then encrypts
 * the input with AES/CBC/PKCS5Padding. It wraps the AES key with an RSA public key, which it gets
 * by passing PUB_KEY_BYTES through StringCodeUtils.decodeString and then Base64. The results come
 * back as Base64 strings in an EncryptBody, together with PUBLIC_KEY_VERSION. A null input throws,
 * and any other failure during the process makes encryptBody return null.
 */
package com.zalrelin.core.net;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.obvabex.common.utils.CipherUtil;
import org.obvabex.common.utils.StringCodeUtils;

/**
 * 实现各种加密
 * 
 */
public class Encrypter {

    public final static String TAG = "Fantasy.Encrypter";

    public final static boolean DEBUG = false;

    /**
     * Encoded public key material, turned into X.509 key bytes by the decode chain in encryptBody
     * before encrypt uses it.
     */
    public static final byte[] PUB_KEY_BYTES =
            {};

    // 定义加密方式
    @SuppressWarnings("unused")
    public final static int NONE = 0;
    /**
     * FantasyRequestBody writes this into the request envelope as the cipher type.
     */
    public final static int TYPE_AES = 1;

    // 公钥的id
    public final static int PUBLIC_KEY_VERSION = 1;

    /**
     * Shared by every instance and, in this class, used only to fill IVs; the AES key itself comes
     * from CipherUtil.
     */
    public static SecureRandom sSecureRandom = new SecureRandom();

    public Encrypter() {

    }

    /**
     * <b>执行加密操作</b>
     *
     * @param input the input
     * @return EncryptBody instance, or null on failure
     */
    public EncryptBody encryptBody(byte[] input) {
        // This check sits outside the try, so a null input propagates as IllegalStateException
        // instead of turning into a null result.
        if (input == null) {
            throw new IllegalStateException("encryptBody input is null..");
        }
        EncryptBody body = null;
        // 生成aesKey
        byte[] aesKey = CipherUtil.AES.generateKey();
        try {
            // 用aesKey加密请求体
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is one cipher block long, which is 16 bytes for AES. It is random on each
            // call and is sent in clear beside the ciphertext, because CBC decryption needs it.
            byte[] ivBytes = new byte[cipher.getBlockSize()];
            sSecureRandom.nextBytes(ivBytes);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(aesKey, "AES"), paramSpec);
            byte[] encryptedBody = cipher.doFinal(input);

            // NO_PADDING drops the trailing '=' and NO_WRAP drops line breaks, so each value sits
            // on one JSON line; for example a 16-byte IV becomes 22 characters instead of 24.
            String strEncryptBody = Base64.encodeToString(encryptedBody, Base64.NO_PADDING
                            | Base64.NO_WRAP);

            // 用公钥加密aesKey
            byte[] encryptAesKey = null;
            // If encrypt fails it returns null, and encoding that null below throws, which lands
            // in the catch and makes this method return null.
            encryptAesKey = encrypt(
                    Base64.decode(StringCodeUtils.decodeString(PUB_KEY_BYTES), Base64.NO_PADDING
                            | Base64.NO_WRAP), aesKey);

            String strEncryptAesKey =
                    Base64.encodeToString(encryptAesKey, Base64.NO_PADDING | Base64.NO_WRAP);

            String strIv = Base64.encodeToString(ivBytes, Base64.NO_PADDING
                            | Base64.NO_WRAP);

            body = new EncryptBody(strEncryptAesKey, strIv,
                    PUBLIC_KEY_VERSION, strEncryptBody);

        } catch (Exception e) {
        }

        // Null when any step inside the try threw.
        return body;
    }

    /**
     * 使用rsa公钥，加密数据
     *
     * @param pubKey the public key
     * @param data   the data
     * @return the encrypted data
     * @throws Exception the exception
     */
    private byte[] encrypt(byte[] pubKey, final byte[] data) throws Exception {
        // Only a null key throws; failures inside the try below are swallowed and reported as a
        // null result.
        if (pubKey == null) {
            throw new Exception("publicKey is null.");
        }

        byte[] result = null;
        try {
            // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, for example
            // 245 bytes for a 2048-bit key, which an AES key fits easily.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");

            // 转换公钥材料
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // 生成公钥
            PublicKey publicKey =
                    keyFactory.generatePublic(new X509EncodedKeySpec(pubKey));

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            result = cipher.doFinal(data);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The Class EncryptBody.
     */
    public static class EncryptBody {

        /**
         * The encrypt aes key.
         */
        public String encryptAESKey;

        /**
         * Base64 of the random CBC IV; the receiver needs it together with the unwrapped AES key
         * to decrypt the body.
         */
        public String iv;

        /**
         * The key version
         */
        public int publicKeyVersion;

        /**
         * The body.
         */
        public String body;

        /**
         * Instantiates a new encrypt body.
         *
         * @param encryptAESKey the encrypt aes key
         * @param body          the body
         */
        public EncryptBody(String encryptAESKey, String iv,
                int publicKeyVersion, String body) {
            this.encryptAESKey = encryptAESKey;
            this.iv = iv;
            this.publicKeyVersion = publicKeyVersion;
            this.body = body;
        }

    }

}
