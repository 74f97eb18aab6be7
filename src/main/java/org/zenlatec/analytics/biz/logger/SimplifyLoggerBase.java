/*
 * Logs a name and value pair to AlexCore on primaryExecutor, skipping an empty name or value.
 */
package org.zenlatec.analytics.biz.logger;

import alex.core.AlexCore;
import alex.core.ThreadPools;

import android.text.TextUtils;

import org.zenlatec.analytics.biz.EventLogger2;

public class SimplifyLoggerBase {
    public final void logValue(final String name, final String value) {
        if (TextUtils.isEmpty(name)) return;
        if (TextUtils.isEmpty(value)) return;
        ThreadPools.primaryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Values longer than 5120 characters are not logged. Instead an attribute error
                // carries the first 256 and last 128 characters; for 6000 characters, that is
                // characters 0 to 255 and 5872 to 5999.
                if (value.length() > 5 * 1024) {
                    String preffix = value.substring(0, 256);
                    String suffix = value.substring(value.length() - 128, value.length());
                    EventLogger2.logAttributeError("asl_" + name, "undistributed", "overlong_value", "Greater than 5120." +
                    preffix + "..." + suffix, "simplify");
                    return;
                }
                AlexCore.getInstance().logData(name, value);
            }
        });
    }
}
