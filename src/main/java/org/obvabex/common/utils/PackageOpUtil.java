/*
 * Keeps older install and app-details entry points, each forwarding to PackageInfoUtil. The File
 * overload passes through its path string, so both installs reach the same installAPK(Context,
 * String).
 */
package org.obvabex.common.utils;

import android.content.Context;

import java.io.File;

@SuppressWarnings("unused")
@Deprecated
public class PackageOpUtil {

    public final static boolean installAPK(Context context, String apkFileName) {
        return PackageInfoUtil.installAPK(context, apkFileName);
    }

    public final static boolean installAPK(Context context, File apkFileFN) {
        return installAPK(context, apkFileFN.getPath());
    }

    public static void showAppDetailsInfo(Context context, String packageName) {
        PackageInfoUtil.showAppDetailsInfo(context, packageName);
    }

}
