/*
 * Parses numbers with fallback defaults, converts ints to and from big-endian bytes, and computes
 * MD5 and CRC32 digests of strings, byte arrays and files. HashUtil does the hashing and Hex
 * formats the output.
 */
package org.obvabex.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.CRC32;

public class ConvertUtil {

    public static int str2Int(String str, int defValue) {
        // All four parsers trim the input and return the default for null, empty or unparsable
        // text. For example, str2Int(" 42 ", 0) gives 42 and str2Int("4x", 0) gives 0.
        int val = defValue;
        try {
            if (!TextUtils.isEmpty(str)) {
                val = Integer.parseInt(str.trim());
            }
        } catch (Exception e) {
        }

        return val;
    }

    public static long str2Long(String str, long defValue) {
        long val = defValue;
        try {
            if (!TextUtils.isEmpty(str)) {
                val = Long.parseLong(str.trim());
            }
        } catch (Exception e) {
        }

        return val;
    }

    public static float str2Float(String str, float defValue) {
        float val = defValue;
        try {
            if (!TextUtils.isEmpty(str)) {
                val = Float.parseFloat(str.trim());
            }
        } catch (Exception e) {
        }

        return val;
    }

    public static double str2Double(String str, double defValue) {
        double val = defValue;
        try {
            if (!TextUtils.isEmpty(str)) {
                val = Double.parseDouble(str.trim());
            }
        } catch (Exception e) {
        }

        return val;
    }

    public static byte[] int2Byte(int value) {
        // Writes the most significant byte first, so 0x01020304 becomes {1, 2, 3, 4} and -1
        // becomes four bytes of -1.
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16),
                (byte) (value >> 8), (byte) value };
    }

    public static int byte2Int(byte[] b) {
        // Reads the first four bytes in the same order, which makes it the inverse of int2Byte.
        // Masking with 0xff stops a negative byte from sign-extending over the higher bits. An
        // array shorter than four throws ArrayIndexOutOfBoundsException.
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8
                | (b[3] & 0xff);
    }

    public static String getMD5(String src) {
        if (src == null) {
            return null;
        }
        // Converts the string with the platform default charset. An empty string is still hashed,
        // whereas the byte-array overload returns null for an empty array.
        final byte[] hash = HashUtil.getHash("MD5", src.getBytes());
        return Hex.encodeHexString(hash);
    }

    public static String getMD5(byte src[]) {
        if (src == null || src.length == 0) {
            return null;
        }
        final byte[] hash = HashUtil.getHash("MD5", src);
        return Hex.encodeHexString(hash);
    }

    public static String getFileMD5(File file) {
        byte[] hash = HashUtil.getFileHash("MD5", file);
        if (hash == null) {
            return null;
        }
        return Hex.encodeHexString(hash);
    }

    public static int getFileCrc32(File file) {
        CRC32 crc = new CRC32();
        long crcValue = 0;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int res = 0;
            // read returns -1 at end of file, which ends the loop, and each chunk of up to 1024
            // bytes is fed to the checksum.
            while ((res = fis.read(buffer)) > 0) {
                crc.update(buffer, 0, res);
            }
            crcValue = crc.getValue();
        } catch (Exception e) {
            // Any failure to open or read the file gives 0, which is also a checksum a real file
            // can have.
            return 0;
        } finally {
            if (fis != null) {
                ResourceUtil.closeQuietly(fis);
            }
        }

        // The cast keeps the low 32 bits of the unsigned CRC, so values above 0x7fffffff come out
        // negative.
        return (int) crcValue;
    }

    public static String getHttpDesKey() {
        byte[] desKey = new byte[] { 'K', 'E', 'Y', '_', 'H', 'E', 'R', 'E' };
        return new String(desKey);
    }
}
