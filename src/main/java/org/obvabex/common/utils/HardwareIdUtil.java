/*
 * Returns Settings.Secure ANDROID_ID, or an empty string when it is null or the lookup throws.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.provider.Settings;

public class HardwareIdUtil {

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
