/*
 * Computes message digests of byte arrays or files, returning null for an unknown algorithm or an
 * unreadable file.
 */
package org.obvabex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Message digests ("MD5", "SHA-1", ...); null when the algorithm or the file cannot be read.
 */
public class HashUtil {

    public static byte[] getHash(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getFileHash(String algorithm, File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The file is read in 8 KB chunks, so it is never held in memory whole.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            // The digest length depends on the algorithm: 16 bytes for MD5 and 20 for SHA-1.
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getFileHash(String algorithm, String path) {
        return getFileHash(algorithm, new File(path));
    }
}
