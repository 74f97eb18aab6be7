/*
 * Provides two shared executors built once at class load: on Android each is a pool sized from the
 * processor count whose idle threads, core ones included, end after 10 seconds; elsewhere each is
 * a cached pool.
 */
package alex.core;

import android.annotation.SuppressLint;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors, core is 5 and max is 9; ThreadPoolExecutor adds threads beyond core only
     * when the queue refuses a task, which the unbounded LinkedBlockingQueue does not, so at most
     * CORE_POOL_SIZE threads run.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static final ExecutorService primaryExecutor;
    public static final ExecutorService secondaryExecutor;

    static {
        // Outside the Android runtime a plain cached pool is used.
        primaryExecutor = isAndroidRuntime() ? createPool() : Executors.newCachedThreadPool();
        secondaryExecutor = isAndroidRuntime() ? createPool() : Executors.newCachedThreadPool();
    }

    /**
     * Matches java.runtime.name against android ignoring case; a missing property counts as not
     * Android.
     */
    public static boolean isAndroidRuntime() {
        String rtName = System.getProperty("java.runtime.name");
        if (rtName != null && rtName.toLowerCase(Locale.US).contains("android")) {
            return true;
        }
        return false;
    }

    public static ExecutorService createPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        setCoreThreadTimeOut(executor, true);
        return executor;
    }

    /**
     * With true, core threads also exit after the 10-second keep-alive, so an idle pool holds no
     * threads; the annotation silences the lint API-level check.
     */
    @SuppressLint("NewApi")
    public static void setCoreThreadTimeOut(ThreadPoolExecutor executor, boolean value) {
        executor.allowCoreThreadTimeOut(value);
    }

}
