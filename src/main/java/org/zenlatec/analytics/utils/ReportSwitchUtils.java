package org.zenlatec.analytics.utils;

import android.content.Context;

import org.obvabex.common.impl.WrapperXalContext;

/**
 * Cloud switches of the optional fields of the status report; all are on unless the cloud
 * attribute says "false".
 */
public class ReportSwitchUtils {
    private static boolean isEnabled(String key) {
        return !"false".equals(WrapperXalContext.getCloudAttribute(key, "true"));
    }

    public static boolean isUrlReportEnabled(Context context) {
        return isEnabled("alex_report_url");
    }

    public static boolean isDependencyReportEnabled(Context context) {
        return isEnabled("alex_report_dependency");
    }

    public static boolean isPlayVersionReportEnabled(Context context) {
        return isEnabled("alex_report_play_version");
    }
}
