package org.zenlatec.analytics.biz;

import org.zenlatec.analytics.biz.logger.general.AppEventsLogger;

/**
 * Logger of the SDK's own lifecycle and system events.
 */
public class AlexLogger {
    private static final AppEventsLogger instance = new AppEventsLogger("alex");

    public static AppEventsLogger getInstance() {
        return instance;
    }
}
