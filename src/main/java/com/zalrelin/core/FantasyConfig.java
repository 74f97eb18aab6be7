package com.zalrelin.core;

import android.content.Context;

/**
 * Server addresses of the consent reports; they come from the host's {@link FantasyCore.Builder}.
 */
public class FantasyConfig {

    public static String getReportUrl(Context context) {
        return FantasyCore.getInstance().getReportUrl();
    }

    public static String getPreActivateUrl(Context context) {
        return FantasyCore.getInstance().getPreActivateUrl();
    }
}
