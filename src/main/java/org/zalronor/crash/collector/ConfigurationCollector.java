/*
 * Collector that stores the application's resource Configuration, in its toString form, under
 * "configuration" in the memory store.
 */
package org.zalronor.crash.collector;

import android.app.Application;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * The resource configuration at crash time (locale, orientation, screen size...).
 */
public class ConfigurationCollector extends BaseCollector {

    public final Application application;

    public ConfigurationCollector(Application application) {
        this.application = application;
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        // Read when the crash is handled, so it reflects the configuration in force at that
        // moment.
        heraStore.getMemoryStore().putValue("configuration",
                application.getResources().getConfiguration().toString());
    }
}
