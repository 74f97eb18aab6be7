/*
 * Tracks whether any of the app's activities is started. onActivityStarted raises the counter,
 * onActivityStopped lowers it, and isForeground tests it. The counts only move once this listener
 * is registered through Application.registerActivityLifecycleCallbacks.
 */
package com.syrenor.downloadlibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities, telling whether the app is in the foreground.
 */
public class ActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
    public int startedCount;

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override public void onActivityStarted(Activity activity) { startedCount++; }
    /**
     * Clamped at 0, so a stop whose start was never seen cannot make the count negative.
     */
    @Override public void onActivityStopped(Activity activity) { startedCount = Math.max(0, startedCount - 1); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
