/*
 * Schedules a continuation to run after a bolts delay, on ThreadPools.secondaryExecutor rather
 * than on the thread that completes the delay.
 */
package org.zenlatec.analytics.utils;

import alex.core.ThreadPools;

import bolts.Continuation;
import bolts.Task;

public class TaskUtils {
    public static void runDelayed(long delayMillis, Continuation<Void, Void> continuation) {
        Task.delay(delayMillis).continueWith(continuation, ThreadPools.secondaryExecutor);
    }
}
