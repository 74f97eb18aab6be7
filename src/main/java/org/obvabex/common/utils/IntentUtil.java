package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    public static String getInstallApkIntentType() {
        return "application/vnd.android.package-archive";
    }

    public static String getInstallApkIntentData() {
        return "file://";
    }

    /** Starts the activity; from a non-activity context it adds NEW_TASK unless removeNew. */
    public static boolean launchActvity(Context context, Intent intent, boolean removeNew) {
        if (removeNew) {
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** No browser of the product's own ships here, so the system handles the url. */
    public static boolean loadUrlByAPUSBrowserFirst(Context context, String url) {
        return handleUrlBySystem(context, url);
    }

    public static boolean handleUrlBySystem(Context context, String url) {
        return url != null && launchActvity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
    }
}
