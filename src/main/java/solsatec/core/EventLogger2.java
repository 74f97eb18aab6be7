package solsatec.core;

import android.os.Bundle;
import android.util.Log;

import org.obvabex.common.impl.WrapperXalContext;

public class EventLogger2 {

    /**
     * Reports a collector failure as a debug event under the "odin" category.
     */
    public static void logException(Throwable e) {
        Bundle bundle = new Bundle();
        bundle.putString("exception", Log.getStackTraceString(e));
        WrapperXalContext.logEvent("odin", 67247477, bundle);
    }
}
