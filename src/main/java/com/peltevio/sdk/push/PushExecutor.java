/*
 * Holds one cached thread pool shared by the push code for bind attempts and network calls; idle
 * threads are reused, and new ones are created when all are busy.
 */
package com.peltevio.sdk.push;

import com.peltevio.sdk.push.utils.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:According to executorService  to submit/execute runnable
 */
public class PushExecutor {

    public static final Singleton<PushExecutor> INSTANCE = new Singleton<PushExecutor>() {
        @Override
        public PushExecutor create() {
            return new PushExecutor();
        }
    };

    public static PushExecutor getInstance() {
        return INSTANCE.get();
    }

    public ExecutorService executorService = null;

    private PushExecutor() {
        executorService = Executors.newCachedThreadPool();
    }

    public ExecutorService getExecutor() {
        return executorService;
    }
}
