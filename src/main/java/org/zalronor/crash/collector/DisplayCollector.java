/*
 * Collector that stores the screen's pixel size and density, from the context's current display
 * metrics, as one text value.
 */
package org.zalronor.crash.collector;

import android.content.Context;
import android.util.DisplayMetrics;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * Screen size and density.
 */
public class DisplayCollector extends BaseCollector {

    public final Context context;

    public DisplayCollector(Context context) {
        this.context = context;
    }

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives text such as "1080x2400 dpi 420 density 2.625".
        heraStore.getMemoryStore().putValue("display",
                dm.widthPixels + "x" + dm.heightPixels + " dpi " + dm.densityDpi + " density " + dm.density);
    }
}
