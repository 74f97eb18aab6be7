/*
 * Runs logcat as a child process that dumps (-d) at most the last 500 lines of this process's pid
 * in threadtime format, and stores its output as the memory file "logcat.txt"; any failure is kept
 * as the value "logcat_error" instead.
 */
package org.zalronor.crash.collector;

import android.os.Process;

import java.io.InputStream;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * The last logcat lines of this process, as the memory file "logcat.txt".
 */
public class LogcatCollector extends BaseCollector {

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        java.lang.Process logcat = null;
        try {
            // redirectErrorStream merges logcat's stderr into the stored output, so its error text
            // ends up in the file too.
            logcat = new ProcessBuilder("logcat", "-d", "-v", "threadtime", "-t", "500",
                    "--pid=" + Process.myPid()).redirectErrorStream(true).start();
            InputStream in = logcat.getInputStream();
            heraStore.getMemoryStore().putFile("logcat.txt", in);
            in.close();
        } catch (Exception e) {
            heraStore.getMemoryStore().putValue("logcat_error", e.toString());
        } finally {
            if (logcat != null) {
                // Reached on every path once start succeeded, so no logcat child outlives the
                // handler.
                logcat.destroy();
            }
        }
    }
}
