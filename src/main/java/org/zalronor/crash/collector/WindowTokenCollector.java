/*
 * Names the activity whose window owned the token in a handled BadTokenException. It registers for
 * activity lifecycle callbacks, and as each activity is destroyed it records the string form of
 * its window token against the activity's simple class name in a 50-entry LRU map. onHandle parses
 * the token out of the exception message, looks it up, logs the name and stores it in the memory
 * store under windowActivity.
 */
package org.zalronor.crash.collector;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

public class WindowTokenCollector extends BaseCollector implements Application.ActivityLifecycleCallbacks {

    public Map<String, String> activityByToken = newBoundedLruMap(50);

    public WindowTokenCollector(Application ctx) {
        ctx.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Access order (true) makes each get count as use, so removeEldestEntry drops the least
     * recently used mapping once a put takes the size past maxSize.
     */
    public static <K, V> Map<K, V> newBoundedLruMap(int maxSize) {
        return new LinkedHashMap<K, V>((maxSize * 10 / 7), 0.7f /** load factor **/, true /** LRU access mode **/) {
            @Override
            public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Override
    public void onHandle(HeraStore store, Thread thread, Throwable ex) {
        String exType = ex.getClass().getSimpleName();
        // A substring match on the simple name, so WindowManager.BadTokenException qualifies
        // without being referenced by type.
        if (exType.contains("BadTokenException")) {
            // the message carries the window token as "token <token> is not valid"
            final String msg = ex.getMessage();
            // get token
            int idx1 = msg.indexOf("token ") + 6;
            int idx2 = msg.indexOf(" is not valid");
            // For a message "... token abc is not valid ...", idx1 points just past "token " and
            // idx2 at " is not valid", giving abc; a missing "token " makes idx1 5, not -1.
            if (idx1 >= 0 && idx2 >= 0 && idx2 >= idx1) {
                final String token = msg.substring(idx1, idx2);
                // Null for a token never recorded; in access order this lookup also marks the
                // entry as recently used.
                final String activityName = activityByToken.get(token);

                Log.e("collector.token", "BadTokenException at #" + activityName);

                // write store
                store.getMemoryStore().putValue("windowActivity", activityName);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    /**
     * Recorded on destroy, when the activity's window goes away; the key is the LayoutParams
     * token's toString.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // get activity window attr
            final Window w = activity.getWindow();
            final WindowManager.LayoutParams lp = w.getAttributes();

            // get token, activity name
            final String token = lp.token.toString();
            // A null window or token throws here, and the catch below ignores it so lifecycle
            // dispatch goes on.
            String name = activity.getClass().getSimpleName();

            // put windowtoken -> activity name mapping
            activityByToken.put(token, name);
        } catch (Throwable ignored) {
        }
    }
}
