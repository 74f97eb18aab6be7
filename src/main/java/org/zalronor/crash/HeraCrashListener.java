package org.zalronor.crash;

/**
 * For Crash SDK Listener.
 */
public interface HeraCrashListener {
    /**
     * 在HeraCrash对异常信息进行采集前调用。
     *
     * @param thread    处于崩溃的线程信息。
     * @param throwable 进程崩溃所出现的错误信息。
     */
    boolean beforeCrashProcess(Thread thread, Throwable throwable);

    /**
     * 在收集logcat日志前被调用。
     */
    void onCollectLogcat();
}
