package com.syrenor.downloadlibrary;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notifications of the download tasks; a task's notification id is its download id.
 */
public class NotificationHelper {
    public final NotificationManager manager;

    public NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelNotification(long id) {
        if (manager != null) {
            manager.cancel((int) id);
        }
    }
}
