package org.zenlatec.analytics.utils;

import android.content.Context;

import org.obvabex.common.XalContext;

/**
 * Token of an event upload's header: the client id from registration.
 */
public class ClientInfoUtils {
    public static String getClientInfo(Context context) {
        return XalContext.getClientId();
    }
}
