/*
 * Collector that reads StatFs for the data directory when the crash is handled and stores total
 * and available bytes as decimal text.
 */
package org.zalronor.crash.collector;

import android.os.Environment;
import android.os.StatFs;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * Total and free bytes of the data partition.
 */
public class DiskInfoCollector extends BaseCollector {

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        heraStore.getMemoryStore().putValue("disk_total", String.valueOf(stat.getTotalBytes()));
        // Available bytes exclude blocks reserved for the system, so they can be lower than the
        // free count.
        heraStore.getMemoryStore().putValue("disk_free", String.valueOf(stat.getAvailableBytes()));
    }
}
