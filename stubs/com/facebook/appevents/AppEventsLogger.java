// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), AppEventsLogger: records each logged event.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    /** Each logged event as {name, parameters}. */
    public static final List<Object[]> sLoggedEvents = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (sLoggedEvents) {
            sLoggedEvents.add(new Object[]{eventName, parameters});
        }
    }
}
