package nox.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.miralor.data.NoxInfo;

/**
 * Icon and name of an installed package.
 */
public class AppInfoProvider {

    /**
     * Null when the package is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The installed label; else the label of the update data; else the package name.
     */
    public static CharSequence getAppName(Context context, String packageName, NoxInfo info) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            if (info != null && !TextUtils.isEmpty(info.label)) {
                return info.label;
            }
            return packageName;
        }
    }
}
