/*
 * Each constant is either a boolean switch or an int limit, picked by which constructor its
 * default uses. Values sit in volatile fields, so an update from ThresholdStore on one thread is
 * seen by readers on others. Each is stored under "alex_th_" plus its constant name.
 */
package org.zenlatec.analytics;

import org.zenlatec.analytics.utils.PrefsHelper;

/**
 * Switches and limits of the SDK. The upload response updates them through {@link ThresholdStore};
 * {@link #init()} loads the stored values over the defaults.
 */
public enum AlexThreshold {
    ENABLE_ALEX(true),
    ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS(false),
    ENABLE_UPLOAD_INNER_EVENT(true),
    ENABLE_SCREEN_ON_OR_OFF_INNER_DOT(true),
    ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT(true),
    ENABLE_TRACK_SCREEN_ON_DURATION(true),
    ENABLE_UPLOAD_EXTENDED_BASIC_PARAMETERS(true),
    ENABLE_TRACK_APP_LIVE_TIME(true),
    ENABLE_PROCESS_START_INNER_DOT(true),
    MAX_EVENT_COUNT_FOR_UPLOAD(0),
    APPROACH_NEXT_DAY_UPLOAD_STRATEGY_PERCENT(0);

    /**
     * Tells which field holds the live setting: enabled for switches, value for limits.
     */
    final boolean isBoolean;
    volatile boolean enabled;
    volatile int value;

    AlexThreshold(boolean enabled) {
        this.isBoolean = true;
        this.enabled = enabled;
    }

    AlexThreshold(int value) {
        this.isBoolean = false;
        this.value = value;
    }

    String prefKey() {
        // ENABLE_ALEX is kept under "alex_th_ENABLE_ALEX"; renaming a constant loses its stored
        // value.
        return "alex_th_" + name();
    }

    public boolean isEnable() {
        return enabled;
    }

    public static void init() {
        for (AlexThreshold t : values()) {
            if (t.isBoolean) {
                // The current value is the default, so a key never stored keeps the constructor's
                // value.
                t.enabled = PrefsHelper.getBoolean(t.prefKey(), t.enabled);
            } else {
                t.value = PrefsHelper.getInt(t.prefKey(), t.value);
            }
        }
    }
}
