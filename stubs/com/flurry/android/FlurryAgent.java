// Stand-in for Flurry Analytics (com.flurry.android:analytics), FlurryAgent: records the session start and each logged event.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Each logged event as {name, parameters or null}. */
    public static final List<Object[]> sLoggedEvents = new ArrayList<>();
    public static String sApiKey;

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        synchronized (sLoggedEvents) {
            sLoggedEvents.add(new Object[]{eventName, parameters});
        }
    }

    public static class Builder {
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            sApiKey = apiKey;
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
