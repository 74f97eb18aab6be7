/*
 * Collector that puts the throwable's printed stack trace and identifying values into the memory
 * store. Client id, version name, time and channel come from the caller's InfoProvider; package,
 * process and version code are read here.
 */
package org.zalronor.crash.collector;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import hera.util.CommonUtils;
import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * The stack trace and who crashed: package, process, channel, client id, version and time.
 */
public class BasicInfoCollector extends BaseCollector {

    /**
     * Values the caller supplies as strings; they are stored exactly as returned.
     */
    public interface InfoProvider {
        String getAppVersionName();

        String getClientId();

        String getChannelId();

        String getTimestamp();
    }

    public final Context context;
    public final InfoProvider provider;

    public BasicInfoCollector(Context context, InfoProvider provider) {
        this.context = context;
        this.provider = provider;
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        HeraStore.MemoryStore store = heraStore.getMemoryStore();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the whole chain including causes; the flush makes sure the text
        // is in the StringWriter before it is read.
        uncaughtThrowable.printStackTrace(pw);
        pw.flush();
        store.putValue("STACK_TRACE", sw.toString());
        store.putValue("pkg", context.getPackageName());
        store.putValue("source", CommonUtils.getProcessName());
        // The thread may be null, and then the "thread" key is left out.
        if (uncaughtThread != null) {
            store.putValue("thread", uncaughtThread.getName());
        }
        store.putValue("client_id", provider.getClientId());
        store.putValue("version_name", provider.getAppVersionName());
        // The version code is stored as decimal text, like the other values.
        store.putValue("version_code", String.valueOf(CommonUtils.getVersionCode(context)));
        store.putValue("time", provider.getTimestamp());
        store.putValue("channel", provider.getChannelId());
    }
}
