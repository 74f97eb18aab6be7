/*
 * Sends events to the AlexCore tracker on primaryExecutor, tagged with the module name, biz type
 * and flags fixed at construction.
 */
package org.zenlatec.analytics.biz.logger;

import alex.core.AlexCore;
import alex.core.ThreadPools;
import alex.validation.EventValidator;

import android.annotation.SuppressLint;
import android.os.Bundle;

import org.zenlatec.analytics.biz.AlexInitializer;
import org.obvabex.common.impl.BaseXalContext;

@SuppressLint("LongLogTag")
public class BaseEventsLogger {

    public String moduleName;
    public int bizType;
    public boolean flagEncrypted;
    public boolean realTime;

    public BaseEventsLogger(String moduleName, int bizType, boolean flagEncrypted, boolean realTime) {
        this.moduleName = moduleName;
        this.bizType = bizType;
        this.flagEncrypted = flagEncrypted;
        this.realTime = realTime;
    }

    /**
     * Returns without logging if there is no context, no config class or no core. The bundle is
     * cloned so the caller's later changes to its own bundle do not affect what is logged. The
     * time is taken on the calling thread, so the event keeps the time of the call, not the time
     * the executor runs it.
     */
    public final void logEvent(final int eventId, final Bundle param, final int priority) {
        if (BaseXalContext.getContext() == null) return;
        if (AlexInitializer.isConfigMissing()) return;
        if (AlexCore.getInstance() == null) return;
        final Bundle copy = (param != null ? (Bundle) param.clone() : null);

        final long time = System.currentTimeMillis();
        ThreadPools.primaryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Validation and the tracker check run on the executor; events that fail either
                // check are dropped silently.
                if (!EventValidator.validateEvent(eventId, copy)) {
                    return;
                }
                if (AlexCore.getInstance().getTracker() == null) {
                    return;
                }
                AlexCore.getInstance().trackEvent(moduleName, eventId, copy, priority, bizType,
                        time, flagEncrypted, realTime);
            }
        });
    }
}
