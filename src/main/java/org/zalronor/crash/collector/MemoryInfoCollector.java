package org.zalronor.crash.collector;

import android.os.Debug;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * Java heap and native heap use at crash time.
 */
public class MemoryInfoCollector extends BaseCollector {

    /**
     * Heap dump files (".hprof") in the crash directory.
     */
    public static boolean isDumpFile(String name) {
        return name != null && name.endsWith(".hprof");
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        Runtime rt = Runtime.getRuntime();
        HeraStore.MemoryStore store = heraStore.getMemoryStore();
        store.putValue("mem_java_used", String.valueOf(rt.totalMemory() - rt.freeMemory()));
        store.putValue("mem_java_max", String.valueOf(rt.maxMemory()));
        store.putValue("mem_native_used", String.valueOf(Debug.getNativeHeapAllocatedSize()));
    }
}
