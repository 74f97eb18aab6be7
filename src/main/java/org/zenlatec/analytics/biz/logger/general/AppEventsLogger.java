package org.zenlatec.analytics.biz.logger.general;

import android.os.Bundle;

import alex.core.AlexCore;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.biz.logger.BaseEventsLogger;

/**
 * Logger of one module; events are uploaded with AUTO flush unless taken from
 * {@code config().enableLogWithoutFlush()}.
 */
public class AppEventsLogger extends BaseEventsLogger {

    public AppEventsLogger(String moduleName) {
        this(moduleName, Alex.FlushBehavior.AUTO);
    }

    public AppEventsLogger(String moduleName, Alex.FlushBehavior flushBehavior) {
        super(moduleName, flushBehavior.ordinal(), false, false);
    }

    public void logEvent(int eventId) {
        logEvent(eventId, null, 0);
    }

    public void logEvent(int eventId, Bundle params) {
        logEvent(eventId, params, 0);
    }

    /**
     * Adds one to the daily count of the named event; the counts go out as event 67297397.
     */
    public void countEvent(String eventName) {
        if (!AlexThreshold.ENABLE_ALEX.isEnable() || AlexCore.getInstance().getTracker() == null) {
            return;
        }
        AlexCore.getInstance().getDispatcher().enqueueEndEvent(eventName);
    }

    public Config config() {
        return new Config();
    }

    public class Config {
        /**
         * A logger of the same module whose events wait for the next flush instead of starting
         * an upload.
         */
        public AppEventsLogger enableLogWithoutFlush() {
            return new AppEventsLogger(moduleName, Alex.FlushBehavior.EXPLICIT_ONLY);
        }
    }
}
