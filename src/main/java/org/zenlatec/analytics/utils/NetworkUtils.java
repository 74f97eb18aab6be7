package org.zenlatec.analytics.utils;

import android.content.Context;

import org.obvabex.common.net.NetworkInfoUtil;

/**
 * Wi-Fi is the preferred network for the status report.
 */
public class NetworkUtils {
    public static boolean isPreferredNetwork(Context context) {
        return NetworkInfoUtil.isWifiConnected(context);
    }
}
