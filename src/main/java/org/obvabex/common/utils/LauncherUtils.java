/*
 * Caches two package-manager lookups for up to 30 minutes each (1800000 ms of
 * SystemClock.elapsedRealtime): the activities that answer a MAIN/LAUNCHER intent, and the package
 * that resolves the default HOME intent. The static fields are shared by every caller in the
 * process. requestRefreshCache empties both caches so the next call queries again, and
 * isDefaultLauncher clears the home cache whenever this app is not the default.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import java.util.List;

public class LauncherUtils {
    public static List<ResolveInfo> cachedLauncherActivities = null;
    public static String cachedDefaultLauncher = null;

    public static long activitiesTimestamp = 0;
    public static long defaultLauncherTimestamp = 0;

    /**
     * Clears the cached launcher data.
     */
    public static void requestRefreshCache() {
        cachedLauncherActivities = null;
        cachedDefaultLauncher = null;
    }

    public static List<ResolveInfo> getLauncherActivities(Context context) {
        long now = SystemClock.elapsedRealtime();
        // The null test forces a query on the first call even within 30 minutes of boot, because
        // the timestamp starts at 0.
        if (now - activitiesTimestamp > 1800000 || cachedLauncherActivities == null) {
            PackageManager pm = context.getPackageManager();
            Intent startupIntent = new Intent(Intent.ACTION_MAIN);
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            activitiesTimestamp = now;
            cachedLauncherActivities = pm.queryIntentActivities(startupIntent, 0);
        }
        return cachedLauncherActivities;
    }

    public static String getDefaultLauncher(Context context) {
        long now = SystemClock.elapsedRealtime();

        String me = context.getPackageName();
        // Only this app's own package is ever cached, so any other cached value is dropped and
        // forces a fresh lookup.
        if (!me.equals(cachedDefaultLauncher)) {
            cachedDefaultLauncher = null;
        }

        if (now - defaultLauncherTimestamp > 1800000 || cachedDefaultLauncher == null) {
            PackageManager pm = context.getApplicationContext().getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = "";
            // When nothing resolves, resolveInfo is null and the caught exception leaves
            // packageName as the empty string, which is returned without being cached.
            try {
                packageName = resolveInfo.activityInfo.packageName;
            } catch (NullPointerException npe) {
            }

            if (me.equals(packageName)) {
                cachedDefaultLauncher = packageName;
                defaultLauncherTimestamp = now;
            }
            return packageName;
        }
        return cachedDefaultLauncher;
    }

    public static boolean isDefaultLauncher(Context context) {
        boolean result = context.getPackageName().equals(getDefaultLauncher(context));
        if (!result) {
            cachedDefaultLauncher = null;
        }
        return result;
    }
}
