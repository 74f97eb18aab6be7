/*
 * Tracks the app's activity lifecycle once register has been called on the Application. It keeps a
 * weak reference to the last resumed activity, counts activities that are resumed and not yet
 * paused, and forwards start and stop events to registered listeners. A second register call is
 * ignored, and until the first call none of this state changes. Listeners are notified from a
 * snapshot of the list, so a listener may remove itself from inside its own callback.
 */
package com.miralor.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("LongLogTag")
public class ActivityTracker {
    /**
     * Weak, so holding the current activity never keeps a finished activity in memory; get()
     * returns null once it is cleared or collected.
     */
    public static WeakReference<Activity> currentActivityRef = new WeakReference<>(null);
    public static AtomicInteger resumedCount = new AtomicInteger(0);
    /**
     * Plain ArrayList with no locking; the callbacks iterate over copies so that add or remove
     * calls made during a notification do not disturb the loop.
     */
    public static List<ActivityListener> listeners = new ArrayList<>();

    public interface ActivityListener {
        void onStarted(Activity activity);
        void onStopped(Activity activity);
    }

    /**
     * Set inside the synchronized register so that the callbacks are attached to the Application
     * at most once.
     */
    public static boolean registered;


    public static synchronized void register(Application app) {
        if (registered) {
            return;
        }
        registered = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) { }

            @Override
            public void onActivityStarted(Activity activity) {
                // Without this copy, a listener that calls removeListener from onStarted would hit
                // a ConcurrentModificationException; DialogUpdateAction's listener does exactly
                // that.
                List<ActivityListener> listenersCopy = new ArrayList<>(listeners);
                for (ActivityListener l : listenersCopy) {
                    l.onStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivityRef = new WeakReference<>(activity);
                resumedCount.incrementAndGet();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clamps the count at zero, so a pause that arrives without a matching resume (for
                // example, after registering late) cannot drive it negative.
                if (resumedCount.get() <= 0) {
                    return;
                }
                resumedCount.decrementAndGet();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                List<ActivityListener> listenersCopy = new ArrayList<>(listeners);
                for (ActivityListener l : listenersCopy) {
                    l.onStopped(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

            @Override
            public void onActivityDestroyed(Activity activity) {
                releaseActivity(activity);
            }
        });
    }

    public static void releaseActivity(Activity activity) {
        clearIfCurrent(activity);
    }

    public static void addListener(ActivityListener p) {
        if (p == null) {
            return;
        }
        listeners.add(p);
    }

    public static void removeListener(ActivityListener l) {
        if (l == null) {
            return;
        }
        listeners.remove(l);
    }

    public static void clearIfCurrent(Activity activity) {
        Activity current = currentActivityRef.get();
        // Compares by identity, so when an older activity is destroyed after a newer one resumed,
        // the newer activity stays current.
        if (current != null && current == activity) {
            currentActivityRef.clear();
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivityRef.get();
    }

    /**
     * For example, after two resumes and one pause the count is 1, so this returns true.
     */
    public static boolean hasResumedActivity() {
        return resumedCount.get() > 0;
    }

}
