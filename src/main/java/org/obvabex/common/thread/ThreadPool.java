/*
 * Lazily creates one shared ThreadPoolExecutor and wraps its submit, execute and shutdown calls.
 * Tasks run on PriorityThreadFactory threads with Android priority 10, the background level;
 * larger numbers mean lower priority.
 */
package org.obvabex.common.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

    public volatile static ThreadPool instance = null;
    public BlockingQueue<Runnable> workQueue = null;
    public ThreadPoolExecutor executor = null;

    public ThreadPool() {
        workQueue = new LinkedBlockingQueue<Runnable>(8);
        // The core is 5 threads, the queue holds 8 and the maximum is 16, so a sixth concurrent
        // task waits in the queue. More threads start only once 8 tasks are queued, and with 16
        // running plus 8 queued the executor rejects new tasks. Threads above the core exit after
        // 30 idle seconds.
        executor = new ThreadPoolExecutor(5, 16, 30, TimeUnit.SECONDS,
                workQueue, new PriorityThreadFactory("thread-pool", 10));
    }

    public static ThreadPool getInstance() {
        // Double-checked locking, where the volatile field makes the fully constructed pool
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    /**
     * shutdown thread pool
     */
    public void shutdown() {
        try {
            executor.shutdown();
        } catch (Exception e) {
            // avoid abnormal exit
        }
    }

    public Future<Object> submit(Callable<Object> command) {
        try {
            return executor.submit(command);
        } catch (RejectedExecutionException e) {
            // Rejection, whether from saturation or after shutdown, comes back as null and not as
            // an exception, so callers must check the returned Future.
            return null;
        }
    }

    public Future<?> submit(Runnable command) {
        try {
            return executor.submit(command);
        } catch (RejectedExecutionException e) {
            return null;
        }
    }
    
    public void execute(Runnable command) {
        // Unlike submit, rejection here reaches the caller as RejectedExecutionException.
        executor.execute(command);
    }

}
