package org.obvabex.common.utils;

import android.content.Context;

/**
 * Where the device id is kept: the key DEVICE_ID in the preferences named by getSharePrefName.
 */
public class TelephonyUtil {

    public static final String DEVICE_ID = "device_id";

    public static String getSharePrefName(Context context) {
        return context.getPackageName() + "_telephony";
    }
}
