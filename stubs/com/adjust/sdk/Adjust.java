// Stand-in for the Adjust SDK 4.x (com.adjust.sdk:adjust-android), Adjust: records the start, session
// parameters, resume/pause and tracked events. Events tracked before onCreate are dropped, as the caller expects.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Adjust {
    public static AdjustConfig sConfig;
    public static boolean sResumed;
    public static final Map<String, String> sSessionCallbackParameters = new HashMap<>();
    public static final List<String> sTrackedEvents = new ArrayList<>();

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        sSessionCallbackParameters.put(key, value);
    }

    public static void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            return;
        }
        synchronized (sTrackedEvents) {
            sTrackedEvents.add(event.eventToken);
        }
    }

    public static void onResume() {
        sResumed = true;
    }

    public static void onPause() {
        sResumed = false;
    }
}
