package org.zenlatec.analytics.biz;

import android.content.Context;

import org.obvabex.common.impl.WrapperXalContext;

/**
 * Cloud rate switch of the events: 0 all, 1 the listed internal events only, 2 none.
 */
public class RateConfig {
    public static int getValue(Context context) {
        try {
            return Integer.parseInt(WrapperXalContext.getCloudAttribute("alex_event_rate", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
