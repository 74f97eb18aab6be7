/*
 * Collector run when the crash pipeline handles a crash: it asks ActivityManager for processes in
 * an error state, keeps the not-responding entries, and writes them as UTF-8 text to ANR_FILE in
 * the store's file area. Nothing is written when there are no such entries.
 */
package org.zalronor.crash.collector;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * Writes the "not responding" reports of the system for this app into the crash directory.
 */
public class ANRCollector extends BaseCollector {

    public static final String ANR_FILE = "anr_traces.txt";

    public final Context context;

    public ANRCollector(Context context) {
        this.context = context;
    }

    /**
     * Matches the "anr_" prefix that ANR_FILE carries, e.g. "anr_traces.txt"; null gives false.
     */
    public static boolean isANRFile(String name) {
        return name != null && name.startsWith("anr_");
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> errors = am.getProcessesInErrorState();
        // getProcessesInErrorState returns null when no process is in an error state.
        if (errors == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (ActivityManager.ProcessErrorStateInfo info : errors) {
            if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                // Each entry is "process shortMsg", then longMsg, then the stack trace, each on
                // its own line.
                sb.append(info.processName).append(' ').append(info.shortMsg).append('\n')
                        .append(info.longMsg).append('\n').append(info.stackTrace).append('\n');
            }
        }
        if (sb.length() == 0) {
            return;
        }
        // The finally closes the stream even when write fails; write errors are dropped so crash
        // handling goes on.
        try {
            FileOutputStream out = heraStore.getFileStore().putByStream(ANR_FILE);
            try {
                out.write(sb.toString().getBytes(Charset.forName("UTF-8")));
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
        }
    }
}
