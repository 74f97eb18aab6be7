/*
 * Deprecated facade whose static methods mostly forward their arguments unchanged to IntentUtil,
 * GPUtil, PackageInfoUtil, ProcessUtil, FileUtil, CipherUtil and SimcardUtils, so older call sites
 * keep compiling. Only a few helpers carry their own logic: recycling a bitmap, closing a stream
 * or cursor, and turning decrypted bytes into a String. The recycling and closing helpers swallow
 * exceptions rather than passing them to the caller.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.Closeable;

/**
 * Obvabex Common class tool
 */
@Deprecated
public class Libs {
    public static boolean launchActvity(Context context, Intent intent, boolean removeNew) {
        return IntentUtil.launchActvity(context, intent, removeNew);
    }

    public static final boolean loadUrl(Context context, String url) {
        return IntentUtil.loadUrlByAPUSBrowserFirst(context, url);
    }

    public static boolean handleUrlBySystem(Context context, String url) {
        return IntentUtil.handleUrlBySystem(context, url);
    }

    public static boolean hasGoogleClient(Context context) {
        return GPUtil.hasGoogleClient(context);
    }

    public static boolean hasGoogleAccount(Context context) {
        return GPUtil.hasGoogleAccount(context);
    }

    public static boolean isMatchMarketSchema(String appUrlWithSchema) {
        return GPUtil.isMatchMarketSchema(appUrlWithSchema);
    }

    public static boolean goMarkteSpecifyGP(Context context, String schemaUrl, boolean isGuide,
            int majorVersion, int minorVersion) {
        // Forwards to GPUtil.goGP, a differently named method, passing all five arguments in the
        // same order.
        return GPUtil.goGP(context, schemaUrl, isGuide, majorVersion, minorVersion);
    }

    public static boolean goMarketWithPackageNameCommon(Context context, String pkg,
            String srcTag) {
        return GPUtil.goMarketWithPackageNameCommon(context, pkg, srcTag);
    }

    public static boolean goMarketWithPackageName(Context context, String pkg,
            boolean errorVisible, String srcTag) {
        return GPUtil.goMarketWithPackageName(context, pkg, errorVisible, srcTag);
    }

    public static boolean isInstalled(Context context, String pkg) {
        return PackageInfoUtil.isInstalled(context, pkg);
    }

    public static void safeRecycleBitmap(Bitmap b) {
        try {
            // Null or already-recycled bitmaps are left alone, so calling this twice on the same
            // bitmap does nothing the second time.
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        } catch (Exception e) {
        }
    }

    public static String getCurrentProcessName() {
        return ProcessUtil.getCurrentProcessName();
    }

    public static void writeToDisk(String file, Object obj) {
        FileUtil.saveObject2File(file, obj);
    }

    public static Object readFromDisk(String filePath) {
        return FileUtil.readObjectFromFile(filePath);
    }

    public static void closeIO(Closeable io) {
        // Null is ignored and any close error is dropped, so this can sit in a finally block
        // without replacing an earlier exception.
        if (io != null) {
            try {
                io.close();
            } catch (Exception e) {
            }
        }
    }

    public static String encodeBase64(String appInfo) {
        return CipherUtil.encodeBase64(appInfo);
    }

    public static String encodeBase64(byte[] buffer) {
        return CipherUtil.encodeBase64(buffer);
    }

    public static byte[] DES_encrypt(String value, String secretKey) {
        return CipherUtil.DES_encrypt(value, secretKey);
    }

    public static String DES_decrypt(String value, String secretKey) {
        byte[] datas = null;
        // Both value.getBytes() and new String(datas) use the platform default charset; a null
        // result from the byte overload is returned as the empty string rather than null.
        if ((datas = DES_decrypt(value.getBytes(), secretKey)) == null) {
            return "";
        }
        return new String(datas);
    }

    public static byte[] DES_decrypt(byte[] datas, String secretKey) {
        return CipherUtil.DES_decrypt(datas, secretKey);
    }

    /**
     * Takes an int selector and returns the key string that CipherUtil.getDesKey maps it to.
     */
    public static String getDesKey(int key) {
        return CipherUtil.getDesKey(key);
    }

    public static void closeCursor(Cursor c) {
        // Same null and error handling as closeIO, applied to a database Cursor.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public static final int KEY_FUNC_PLUS = 81;

    public static boolean assertPackage(String packageName, String signMd5) {
        return GPUtil.assertPackage(packageName, signMd5);
    }

    public static boolean openGooglePlay(Context context, boolean startPlaySingle, boolean retried) {
        return GPUtil.openGooglePlay(context, startPlaySingle, retried);
    }

    public static boolean isNationSource(Context context) {
        return SimcardUtils.isInChina(context);
    }
}
