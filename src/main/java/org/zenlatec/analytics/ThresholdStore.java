package org.zenlatec.analytics;

import org.zenlatec.analytics.utils.PrefsHelper;

/**
 * Keeps the thresholds from the server in the "MainAlex" preferences and in effect at once.
 */
public class ThresholdStore {
    public static void saveInt(AlexThreshold threshold, int value) {
        PrefsHelper.saveInt(threshold.prefKey(), value);
        threshold.value = value;
    }

    public static void saveBoolean(AlexThreshold threshold, boolean value) {
        PrefsHelper.saveBoolean(threshold.prefKey(), value);
        threshold.enabled = value;
    }
}
