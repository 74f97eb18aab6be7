package org.zenlatec.analytics;

/**
 * Holder of public static final String EVENT_PARAM_* names, collected by reflection at start.
 */
public class AlexEventsConstant {
}
