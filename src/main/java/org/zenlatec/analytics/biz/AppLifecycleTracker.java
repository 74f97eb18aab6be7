/*
 * One tracker instance counts the app's started activities; startedCount moving from 0 to 1 or
 * back to 0 marks foreground and background and resumes or pauses AlexCore tracking. Each callback
 * posts a Bundle to AlexCore.handleProcessBundle with its flag bits under "a_bg_cad_key".
 */
package org.zenlatec.analytics.biz;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import alex.core.AlexCore;

import org.obvabex.common.utils.ProcessUtil;

/**
 * Turns activity lifecycle into the lifecycle bits of {@link alex.core.LifecycleReporter}: page
 * durations and live-time intervals on pause, process counts on start and stop, foreground and
 * background. A return to the foreground is a new launch only after the 30 s background flush has
 * called {@link #resetFirstLaunch()}.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Guards against a second instance, which would double every count and event.
     */
    private static volatile boolean registered;
    /**
     * Static and shared across all instances; cleared only by resetFirstLaunch.
     */
    private static volatile boolean launched;

    /**
     * Activities started and not yet stopped; lifecycle callbacks arrive on the main thread.
     */
    private int startedCount;
    private long resumedElapsed;
    private long resumedWallClock;

    public static synchronized void register(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new AppLifecycleTracker());
    }

    public static void resetFirstLaunch() {
        launched = false;
    }

    private static void post(int flags, Bundle data) {
        data.putInt("a_bg_cad_key", flags);
        AlexCore.getInstance().handleProcessBundle(data);
    }

    private static Bundle processBundle() {
        Bundle b = new Bundle();
        b.putString("b_k_p_n", ProcessUtil.getCurrentProcessName());
        return b;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        int flags = 0x10;
        if (!launched) {
            launched = true;
            // The first start sends 0x10 | 0x200000 | 0x40 = 0x200050; later starts send only
            // 0x10.
            flags |= 0x200000 | 0x40;
        }
        post(flags, processBundle());
        // Only the change from 0 to 1 started activity resumes tracking.
        if (startedCount == 1) {
            AlexCore.getInstance().resumeTracking();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedElapsed = SystemClock.elapsedRealtime();
        resumedWallClock = System.currentTimeMillis();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Bundle b = new Bundle();
        b.putString("b_k_p_n", activity.getClass().getName());
        // Elapsed realtime is unaffected by clock changes: resumed at 10000 and paused at 13500
        // gives 3500 ms, while the wall-clock pair marks the interval's start and end.
        b.putLong("b_k_p_u_t", SystemClock.elapsedRealtime() - resumedElapsed);
        b.putLong("b_k_s_t_p", resumedWallClock);
        b.putLong("b_k_e_t_p", System.currentTimeMillis());
        post(0x20 | 0x100, b);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going below zero when a stop arrives for a start this tracker never
        // saw.
        if (startedCount > 0) {
            startedCount--;
        }
        int flags = 0x8;
        if (startedCount == 0) {
            // The last stop sends 0x8 | 0x100000 | 0x800 | 0x2 = 0x10080A; other stops send only
            // 0x8.
            flags |= 0x100000 | 0x800 | 0x2;
        }
        post(flags, processBundle());
        if (startedCount == 0) {
            AlexCore.getInstance().pauseTracking();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
