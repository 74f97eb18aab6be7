/*
 * Static shortcut telling whether a threshold's boolean switch is on.
 */
package org.zenlatec.analytics;

public class ThresholdChecker {
    public static boolean isEnabled(AlexThreshold threshold) {
        return threshold.isEnable();
    }
}
