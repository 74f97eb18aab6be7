package org.zenlatec.analytics.utils;

/**
 * Whether a heartbeat may be attempted on the given trigger (1 time tick, 2 screen on, 3 screen
 * off). No trigger is excluded; the heartbeat itself allows at most two per six hours.
 */
public class DateUtils {
    public static boolean isDateExcluded(int trigger) {
        return true;
    }
}
