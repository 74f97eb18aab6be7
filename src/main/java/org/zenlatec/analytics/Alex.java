package org.zenlatec.analytics;

import android.app.Application;
import android.os.Bundle;

import alex.core.AlexCore;

import org.zenlatec.analytics.biz.AlexInitializer;
import org.zenlatec.analytics.biz.logger.general.AppEventsLogger;

/**
 * Entry point of the analytics SDK: start, status callbacks and event loggers.
 */
public final class Alex {

    /**
     * The ordinal is the flush type an event is queued with; AUTO (0) uploads soon after logging,
     * EXPLICIT_ONLY only keeps the event until the next flush.
     */
    public enum FlushBehavior {
        AUTO,
        EXPLICIT_ONLY
    }

    /**
     * Fills the status bundle sent with the ALEX_STATES report.
     */
    public interface InitCallback {
        void onCollectStatus(Bundle bundle);
    }

    private Alex() {
    }

    public static void init(Application application) {
        AlexInitializer.init(application);
    }

    public static void init(Application application, Class<? extends AlexConfigBuilder> cls) {
        AlexInitializer.init(application, cls);
    }

    /**
     * Before init the callback waits in AlexInitializer; once init has run it goes to the core
     * directly, since the waiting list is drained only during start.
     */
    public static void registerCallBack(InitCallback callback) {
        synchronized (AlexInitializer.class) {
            if (!AlexInitializer.initialized) {
                AlexInitializer.initCallbacks.add(callback);
                return;
            }
        }
        AlexCore.getInstance().addInitCallback(callback);
    }

    public static AppEventsLogger newLogger(String moduleName) {
        return new AppEventsLogger(moduleName);
    }

    public static AppEventsLogger newLogger() {
        return new AppEventsLogger("Alex");
    }
}
