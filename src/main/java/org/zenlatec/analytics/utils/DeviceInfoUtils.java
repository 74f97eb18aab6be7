/*
 * Two device lookups that forward to shared libraries: the Android ID comes from ZeusUtils and the
 * connection type code from NetworkInfoUtil.
 */
package org.zenlatec.analytics.utils;

import android.content.Context;

import org.galsatia.utils.ZeusUtils;
import org.obvabex.common.net.NetworkInfoUtil;

public class DeviceInfoUtils {
    public static String getAndroidId(Context context) {
        return ZeusUtils.getAndroidId(context);
    }

    public static int getNetworkType(Context context) {
        return NetworkInfoUtil.getConnectionType(context);
    }
}
