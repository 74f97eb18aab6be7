/*
 * Returns NetworkInfoUtil's connection type code, the same call that
 * DeviceInfoUtils.getNetworkType makes.
 */
package org.zenlatec.analytics.utils;

import android.content.Context;

import org.obvabex.common.net.NetworkInfoUtil;

public class NetworkTypeUtils {
    public static int getNetworkType(Context context) {
        return NetworkInfoUtil.getConnectionType(context);
    }
}
