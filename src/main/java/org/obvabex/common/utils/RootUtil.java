/*
 * Checks whether a file named by DEFAULT_SULOADER_BYTES exists in two fixed directories or on
 * PATH. All three names are kept as byte arrays and turned into strings by
 * StringCodeUtils.decodeString on every call. hasSuFile also searches PATH, while checkRoot tests
 * only the two fixed directories, and only for execute permission.
 */
package org.obvabex.common.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 判断root的工具类<br/>
 */
public class RootUtil {

    /**
     * checkRoot returns only NO_ROOT or ROOT_SU_FOUND.
     */
    public static final int NO_ROOT = 0;
    public static final int ROOT_SU_FOUND = 1;
    public static final int ROOT_PRIVILEGED = 2;
    public static final int ROOT_ACQUIRED = 3;

    public static final byte[] PATH_BIN_BYTES = new byte[] { -14, 55, -105, 55, 71, 86, -42, -14, 38, -106,
            -26 };
    public static final byte[] PATH_XBIN_BYTES = new byte[] { -14, 55, -105, 55, 71, 86, -42, -14, -121, 38,
            -106, -26 };
    public static final byte[] DEFAULT_SULOADER_BYTES = new byte[] { 55, 87 };

    public static boolean hasSuFile() {
        return !TextUtils.isEmpty(searchPath(StringCodeUtils.decodeString(DEFAULT_SULOADER_BYTES)));
    }

    public static String searchPath(String name) {
        if (name == null) {
            return name;
        }

        String[] paths = null;
        String file = null;

        final String decodeStringPathBin = StringCodeUtils
                .decodeString(PATH_BIN_BYTES);
        // The two fixed directories are tried before PATH, so a match there wins even if PATH
        // lists another directory first.
        if ((new File(decodeStringPathBin, name)).isFile()) {
            return decodeStringPathBin;
        }

        final String decodeStringPathXBin = StringCodeUtils
                .decodeString(PATH_XBIN_BYTES);
        if ((new File(decodeStringPathXBin, name)).isFile()) {
            return decodeStringPathXBin;
        }

        // "$PATH"
        String PATH = System.getenv("PATH");

        if (!TextUtils.isEmpty(PATH)) {
            // Without a colon, paths stays null and the whole PATH value is tested as one
            // directory.
            if (PATH.contains(":"))
                paths = PATH.split(":");

            if (paths != null) {
                for (String path : paths) {
                    file = path;
                    if ((new File(file, name)).isFile()) {
                        return path;
                    }
                }
            } else {
                file = PATH;
                if ((new File(file, name)).isFile()) {
                    return PATH;
                }
            }
        }

        // null means not found, and hasSuFile treats both null and empty as false.
        return null;
    }

    public static int checkRoot() {

        final String fileName = StringCodeUtils.decodeString(DEFAULT_SULOADER_BYTES);

        File file = new File(StringCodeUtils.decodeString(PATH_BIN_BYTES), fileName);
        // canExecute is used here instead of isFile, so a file that exists but is not executable
        // gives NO_ROOT.
        if (file.canExecute()) {
            return ROOT_SU_FOUND;
        }

        file = new File(StringCodeUtils.decodeString(PATH_XBIN_BYTES), fileName);
        if (file.canExecute()) {
            return ROOT_SU_FOUND;
        }

        return NO_ROOT;
    }
}
