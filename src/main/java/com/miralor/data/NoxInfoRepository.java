package com.miralor.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;

/**
 * Reads the stored update info of a package and joins it with the installed package.
 */
public class NoxInfoRepository {

    /**
     * Null when nothing is stored for the package; otherwise both members are non-null.
     */
    public static Pair<NoxInfo, UpdateInfo> query(Context context, String packageName) {
        UpdateInfo info = UpdateInfoStore.load(context, packageName);
        if (info.versionCode == Integer.MIN_VALUE) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return new Pair<>(new NoxInfo(info, packageInfo), info);
    }

    public static Pair<NoxInfo, UpdateInfo> loadInfo(Context context, String packageName) {
        return query(context, packageName);
    }
}
