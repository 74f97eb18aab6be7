package org.zenlatec.analytics.utils;

import android.content.Context;

/**
 * Token of a status upload's header, the same as for events.
 */
public class TokenUtils {
    public static String getTokenId(Context context) {
        return ClientInfoUtils.getClientInfo(context);
    }
}
