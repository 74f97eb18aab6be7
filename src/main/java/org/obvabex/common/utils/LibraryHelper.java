/*
 * Loads a native library by name, trying a loader supplied by LibrarySupply, then
 * System.loadLibrary, then a copy of the library taken from the installed APK's lib folder for the
 * detected ABI. loadSafely picks the route. loadFromFallback reuses a copy in the app's files
 * folder unless it is older than the APK, and extracts a new one otherwise. The ABI is read once
 * from a system property through reflection and kept in a static field for the process.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.obvabex.common.env.LibrarySupply;

public class LibraryHelper {

    public static String cpuAbi = null;

    public interface ILibraryLoader {
        void loadLibrary(String libraryName);
    }

    public static void loadSafely(Context context, String libName) {
        if (context == null) {
            return;
        }
        // A supplied loader wins; if it throws, the error is swallowed and the built-in routes are
        // tried.
        ILibraryLoader libraryLoader = LibrarySupply.getLibraryLoader();
        if (libraryLoader != null) {
            try {
                libraryLoader.loadLibrary(libName);
                return;
            } catch (Throwable t) {
            }
        }
        // On x86 loading goes straight to the fallback, which calls System.loadLibrary itself only
        // if no copy can be found or extracted.
        if ("x86".equals(getCpuAbi())) {
            loadFromFallback(context, libName);
        } else {
            try {
                System.loadLibrary(libName);
            } catch (Throwable t) {
                loadFromFallback(context, libName);
            }
        }
    }

    public static final void loadFromFallback(Context context, String libName) {
        // Maps the bare name to the platform file name, for example "foo" to "libfoo.so" on
        // Android.
        String libSoName = System.mapLibraryName(libName);
        String soPath = null;
        if (context.getFilesDir() != null) {
            soPath = findLibraryFile(libSoName, context.getFilesDir().getAbsolutePath());
            // A copy older than the APK file is treated as stale, so an updated or reinstalled APK
            // causes the library to be extracted again into the same files folder.
            if (soPath != null && new File(soPath).lastModified()
                    < new File(context.getApplicationInfo().publicSourceDir).lastModified()) {
                soPath = null;
            }
        }
        if (TextUtils.isEmpty(soPath)) {
            soPath = extractLibraryFromApk(context.getApplicationInfo().publicSourceDir, context
                    .getFileStreamPath(libSoName).getAbsolutePath(), libSoName);
        }
        if (TextUtils.isEmpty(soPath)) {
            try {
                System.loadLibrary(libName);
            } catch (Throwable t) {
                Log.e("lh", "", t);
            }
        } else {
            try {
                System.load(soPath);
            } catch (Throwable t) {
                Log.e("lh", "", t);
            }
        }
    }

    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        } else {
            String str = getSystemProperty("ro.product.cpu.abi");
            if (TextUtils.isEmpty(str)) {
                str = "armeabi";
            }
            cpuAbi = str;
            return str;
        }
    }

    public static String getArchLibDirName() {
        String abi = getCpuAbi();
        // Any ABI other than the three named ones, such as a 64-bit ARM value, also maps to
        // armeabi-v7a.
        if ("armeabi-v7a".equalsIgnoreCase(abi) || "armeabi".equalsIgnoreCase(abi)) {
            return "armeabi-v7a";
        } else if ("x86".equalsIgnoreCase(abi)) {
            return "x86";
        } else {
            return "armeabi-v7a";
        }
    }

    // Copies the library for the current ABI out of the APK into outFile.
    public static String extractLibraryFromApk(String apk, String outFile, String soName) {
        ZipFile zp = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            zp = new ZipFile(apk);
            File libs = new File(outFile);
            // An existing file is deleted before the entry is even looked up, so a missing entry
            // leaves no copy behind.
            if (libs.exists()) {
                libs.delete();
            }
            // Builds the zip path lib/<dir>/<soName>, for example lib/x86/libfoo.so on an x86
            // device.
            ZipEntry ze = zp.getEntry("lib/" + getArchLibDirName() + "/" + soName);
            if (ze == null) {
                return null;
            }
            is = zp.getInputStream(ze);
            fos = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];
            int bytecount = 0;
            while ((bytecount = is.read(buffer)) >= 0) {
                fos.write(buffer, 0, bytecount);
            }
            fos.flush();
            fos.close();
            fos = null;
            // The copy is made readable and executable by everyone, not only the owner, because
            // ownerOnly is false.
            libs.setReadable(true, false);
            libs.setExecutable(true, false);
            return outFile;
        } catch (Exception e) {
            // Any failure while opening, reading or writing yields null, which makes
            // loadFromFallback try System.loadLibrary instead.
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            try {
                if (zp != null) zp.close();
            } catch (IOException e) {
            }
        }
    }

    public static String findLibraryFile(String libFileName, String candidatePaths) {
        if (!TextUtils.isEmpty(candidatePaths)) {
            // Takes a colon-separated list of folders and returns the first readable match; it
            // returns null on empty input or when nothing matches.
            String[] paths = candidatePaths.split(":");
            for (String path : paths) {
                File f = new File(path, libFileName);
                if (f.canRead()) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }

    public static String getSystemProperty(String key) {
        if (TextUtils.isEmpty(key)) return null;
        String ret = null;
        try {
            // SystemProperties is reached through reflection; any failure, including a missing
            // class or method, returns null, which getCpuAbi turns into armeabi.
            Class<?> systemPropClazz = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropClazz.getDeclaredMethod("get", String.class);
            getMethod.setAccessible(true);
            ret = (String) getMethod.invoke(null, key);
        } catch (Throwable t) {
        }
        return ret;
    }
}
