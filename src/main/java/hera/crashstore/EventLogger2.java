/*
 * Forwards crash events to WrapperXalContext.logEvent under the fixed "hera_crash" tag.
 */
package hera.crashstore;

import android.os.Bundle;

import org.obvabex.common.impl.WrapperXalContext;

public class EventLogger2 {
    public static void logEvent(int eventId, Bundle params) {
        WrapperXalContext.logEvent("hera_crash", eventId, params);
    }
}
