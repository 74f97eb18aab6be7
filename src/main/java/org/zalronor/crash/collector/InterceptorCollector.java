package org.zalronor.crash.collector;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraCrashListener;
import org.zalronor.crash.HeraStore;

/**
 * Lets the app's HeraCrashListener take over a crash (SKIP) and know when logcat is collected.
 * It is first in the collector list, so onCollectLogcat comes before LogcatCollector runs.
 */
public class InterceptorCollector extends BaseCollector {

    public volatile HeraCrashListener listener;

    public void setListener(HeraCrashListener listener) {
        this.listener = listener;
    }

    public HeraCrashListener getListener() {
        return listener;
    }

    @Override
    public InterceptorResult onPreHandle(Thread uncaughtThread, Throwable uncaughtThrowable) {
        HeraCrashListener l = listener;
        if (l != null && l.beforeCrashProcess(uncaughtThread, uncaughtThrowable)) {
            return InterceptorResult.SKIP;
        }
        return InterceptorResult.CONTINUE;
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        HeraCrashListener l = listener;
        if (l != null) {
            l.onCollectLogcat();
        }
    }
}
