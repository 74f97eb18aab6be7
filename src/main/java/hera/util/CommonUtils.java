/*
 * Static helpers for the crash code: connection type, process name, crash tag names, file writing,
 * copying and deletion, MD5 hex digests, version code and reading a file as UTF-8 text. Several
 * helpers turn a failure into a fallback value or a log line. writeBytes, deleteRecursively and
 * copyFile throw IOException instead.
 */
package hera.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.obvabex.common.utils.ConvertUtil;
import org.obvabex.common.utils.HashUtil;
import org.obvabex.common.utils.Hex;

public final class CommonUtils {

    public enum CrashType {
        NORMAL,
        SILENT,
        NATIVE
    }

    public enum NetworkType {
        NONE,
        WIFI,
        CELLAR
    }

    public static NetworkType getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NetworkType.NONE;
            }
            // Any connected network that is not Wi-Fi, such as Ethernet, is reported as CELLAR; a
            // missing service or any other error gives NONE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.CELLAR;
        } catch (Throwable t) {
            return NetworkType.NONE;
        }
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        // Before API 28 the name comes from /proc/self/cmdline, which holds NUL-separated
        // arguments; "com.app:remote\0" gives "com.app:remote".
        String cmdline = readFileToString(new File("/proc/self/cmdline"));
        if (cmdline == null) {
            return null;
        }
        int end = cmdline.indexOf('\0');
        return (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
    }

    /**
     * "com.app" and NATIVE give "com.app_native".
     */
    public static String buildCrashTag(String packageName, CrashType type) {
        return packageName + "_" + type.name().toLowerCase(Locale.US);
    }

    public static void writeBytes(byte[] bytes, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static void deleteRecursively(File file) throws IOException {
        // Children are removed first because a directory must be empty before it can be deleted.
        // listFiles gives null for a plain file, and a path that no longer exists is not an error.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        // The input is opened before the try, so a failed open leaves nothing to close. Once open
        // it is always closed, with a close failure only logged, while a failure closing the
        // output is thrown.
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            IOUtils.copy(in, out);
        } finally {
            closeAndLog(in);
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * "123.zip" gives "123"; a name without a dot is returned as it is.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole, and only the last extension
        // is removed: "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Copies until the end of in; a read or write error stops the copy. Neither stream is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            IOUtils.copy(in, out);
        } catch (IOException e) {
            Log.w("hera.util", "copy failed", e);
        }
    }

    public static void closeAndLog(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("hera.util", "close failed", e);
        }
    }

    public static String stringMd5(String s) {
        // Hashes the UTF-8 bytes, so the same text gives the same digest whatever the platform's
        // default charset is.
        return bytesMd5(s.getBytes(Charset.forName("UTF-8")));
    }

    public static String bytesMd5(byte[] bytes) {
        byte[] hash = HashUtil.getHash("MD5", bytes);
        // Null when HashUtil returns no hash; otherwise the digest as a hex string.
        return hash == null ? null : Hex.encodeHexString(hash);
    }

    public static String fileMd5(File file) {
        return ConvertUtil.getFileMD5(file);
    }

    /**
     * -1 when the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // The app looks up its own package; a missing package or a runtime failure of the
            // package manager gives -1.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * Null when the file cannot be read.
     */
    public static String readFileToString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeAndLog(in);
        }
    }
}
