/*
 * Stand-in for the Shumeng device-identification SDK (org.shumeng), which has no public artifact.
 * Only the members the analytics code calls; it keeps the data set and records the events
 * reported, and sends nothing.
 */
package org.shumeng;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShuMUtils {

    public static final Map<String, String> data = new HashMap<>();
    public static final List<String[]> events = new ArrayList<>();

    public static synchronized void setData(String key, String value) {
        data.put(key, value);
    }

    public static synchronized void onEvent(Context context, String appId, String version, String cid, DUListener listener) {
        events.add(new String[]{appId, version, cid});
        if (listener != null) {
            listener.handler("");
        }
    }
}
