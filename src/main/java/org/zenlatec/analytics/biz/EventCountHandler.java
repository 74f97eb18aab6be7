/*
 * Counts named events in a static Properties map, keys being "count_" plus the event name, and
 * saves it to a private file so counts survive restarts. After initialize loads the file, all
 * changes happen on the handler's looper thread, so the message cases never run at the same time.
 * A record message adds one and schedules a save, and scheduleFlush sets up an upload that logs
 * each positive count, clears the map and saves it empty. A load message merges counts kept in
 * preferences. countEvent and scheduleFlush do nothing until initialize has created the handler.
 */
package org.zenlatec.analytics.biz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.utils.AnalyticsStore;
import org.zenlatec.analytics.utils.PrefsHelper;
import org.apache.commons.io.IOUtils;

/**
 * event count record handler
 */

public class EventCountHandler implements Handler.Callback {

    private static final String FS = "alex_fs";
    private static final int MSG_RECORD = 1;
    private static final int MSG_BACKUP = 2;
    private static final int MSG_UPLOAD = 3;
    private static final int MSG_LOAD = 4;

    /**
     * Used as the save debounce, the flush delay and the retry delay after a failed save.
     */
    private static final int UPLOAD_DELAY = 3000;

    /**
     * Six characters long, matching substring(6) in the upload case.
     */
    private static final String PREFIX = "count_";

    public static Properties counters = new Properties();

    public static Handler handler;
    public static boolean initialized;

    public final Context context;
    /**
     * Number of increments since the last successful save; reset only when store succeeds.
     */
    public int pendingCount;

    public EventCountHandler(Context context) {
        this.context = context;
    }

    /**
     * Later calls are ignored, even with another context or looper. If the file does not exist
     * yet, openFileInput throws an IOException that is caught, so the first run starts with no
     * counts.
     */
    public static void initialize(Context context, Looper looper) {
        if (initialized) {
            return;
        }

        initialized = true;
        handler = new Handler(looper, new EventCountHandler(context));
        //read saved
        FileInputStream is = null;
        try {
            is = context.openFileInput(FS);
            if (is != null) {
                counters.load(is);
            } else {
                Bundle data = new Bundle();
                data.putString("name_s", "i_t_e");
                data.putString("text_s", "can not open alex_fs");
                Alex.newLogger().logEvent(67247477, data);
            }
        } catch (IOException e) {
            //ignore
        } finally {
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }

        // Queued after the file is read, so counts from preferences are added on top of the counts
        // loaded from the file.
        handler.sendEmptyMessage(MSG_LOAD);
    }

    /**
     * Each call cancels any pending upload and schedules a new one 3000 ms later, so repeated
     * calls keep pushing the upload back.
     */
    public static void scheduleFlush() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_UPLOAD);
        handler.sendEmptyMessageDelayed(MSG_UPLOAD, UPLOAD_DELAY);
    }

    public static void countEvent(final String event) {
        if (handler == null) {
            return;
        }
        // Only posts the name; the count itself changes on the looper thread.
        handler.sendMessage(handler.obtainMessage(MSG_RECORD, event));
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_RECORD:
                String raw = (String) msg.obj;
                String name = PREFIX + raw;
                // A stored "2" under "count_open" becomes "3". A null name becomes the key
                // "count_null" through string concatenation.
                int count = Integer.parseInt(counters.getProperty(name, "0"));
                counters.setProperty(name, String.valueOf(count + 1));
                pendingCount++;
                // Removing the pending save and posting it again delays saving while events keep
                // coming. Once ten increments are pending, the save goes to the front of the queue
                // so unsaved counts cannot grow without limit.
                handler.removeMessages(MSG_BACKUP);
                if (pendingCount < 10) {
                    handler.sendEmptyMessageDelayed(MSG_BACKUP, UPLOAD_DELAY);
                } else {
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_BACKUP));
                }
                break;

            case MSG_BACKUP:
                FileOutputStream fos = null;
                try {
                    fos = context.openFileOutput(FS, Context.MODE_PRIVATE);
                    counters.store(fos, null);
                    // If saving fails, pendingCount is kept, the error is logged and the save is
                    // tried again 3000 ms later.
                    pendingCount = 0;
                } catch (Exception e) {
                    Bundle data = new Bundle();
                    data.putString("name_s", "s_a_e");
                    data.putString("text_s", e.getMessage());
                    Alex.newLogger().logEvent(67247477, data);
                    handler.sendEmptyMessageDelayed(MSG_BACKUP, UPLOAD_DELAY);
                } finally {
                    if (fos != null) {
                        IOUtils.closeQuietly(fos);
                    }
                }
                break;

            case MSG_UPLOAD:
                Enumeration<Object> pNames = counters.keys();
                while (pNames.hasMoreElements()) {
                    String key = (String) pNames.nextElement();
                    if (!key.startsWith(PREFIX)) {
                        continue;
                    }
                    String eventName = key.substring(6);
                    int value = 0;
                    try {
                        // A value that is not a number counts as 0 and is not reported.
                        value = Integer.parseInt(counters.getProperty(key, "0"));
                    } catch (NumberFormatException ignore) {
                    }
                    if (value > 0) {
                        Bundle data = new Bundle();
                        data.putString("event_name_s", eventName);
                        data.putInt("event_count_l", value);
                        try {
                            // Blocks the looper thread for at least 1 ms for each counter
                            // reported.
                            Thread.sleep(1);
                        } catch (InterruptedException ignored) {
                            // ignored
                        }
                        EventLogger2.getLogger().logEvent(67297397, data);
                    }
                }
                AnalyticsStore.setLastLoadCostTime(System.currentTimeMillis());
                // Removes every key, including keys without the prefix. The save that follows
                // writes the empty map, so the reported counts are not sent again after a restart.
                counters.clear();
                handler.sendEmptyMessage(MSG_BACKUP);
                break;

            case MSG_LOAD:
                // Each listed name adds its preference count to the current value; for example, 4
                // from preferences plus 2 from the file gives 6. Only the name set is removed
                // afterwards, which stops these counts from being merged again.
                Set<String> loadedEvents = PrefsHelper.getStringSet("_e_n_s", null);
                if (loadedEvents != null) {
                    boolean hasNew = false;
                    for (String eventName : loadedEvents) {
                        int count2 = PrefsHelper.getInt(PREFIX + eventName, 0);
                        if (count2 <= 0) continue;
                        String key = PREFIX + eventName;
                        int value = Integer.parseInt(counters.getProperty(key, "0"));
                        counters.setProperty(key, String.valueOf(count2 + value));
                        hasNew = true;
                    }

                    PrefsHelper.removeKey("_e_n_s");
                    if (hasNew) {
                        handler.sendEmptyMessageDelayed(MSG_BACKUP, UPLOAD_DELAY);
                    }
                }
                break;

            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
