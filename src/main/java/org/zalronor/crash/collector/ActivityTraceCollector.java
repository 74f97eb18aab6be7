/*
 * Registers for activity lifecycle callbacks when built and records each step into a bounded deque
 * that the callbacks and the crash handler share. onHandle copies the steps oldest-first into the
 * memory store. Saving instance state is not recorded.
 */
package org.zalronor.crash.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayDeque;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * The last activity lifecycle steps before the crash, stored under "ActivityTrace".
 */
public class ActivityTraceCollector extends BaseCollector implements Application.ActivityLifecycleCallbacks {

    /**
     * At most 20 steps are kept; the 21st drops the oldest before it is added.
     */
    public static final int MAX_TRACES = 20;

    /**
     * Guarded by synchronizing on the deque itself, since callbacks and the crashing thread may
     * differ.
     */
    public final ArrayDeque<String> traces = new ArrayDeque<>();

    public ActivityTraceCollector(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    private void trace(Activity activity, String step) {
        synchronized (traces) {
            if (traces.size() >= MAX_TRACES) {
                traces.removeFirst();
            }
            // Each entry is time in ms, activity class and step, e.g. "1234 com.x.MainActivity
            // resumed".
            traces.addLast(System.currentTimeMillis() + " " + activity.getClass().getName() + " " + step);
        }
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        StringBuilder sb = new StringBuilder();
        // The lock is held while copying so a callback cannot change the deque mid-iteration.
        synchronized (traces) {
            for (String trace : traces) {
                sb.append(trace).append('\n');
            }
        }
        // With no recorded steps the stored value is an empty string.
        heraStore.getMemoryStore().putValue("ActivityTrace", sb.toString());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trace(activity, "created");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trace(activity, "started");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trace(activity, "resumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trace(activity, "paused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trace(activity, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trace(activity, "destroyed");
    }
}
