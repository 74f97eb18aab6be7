/*
 * Shows the update notification. show first asks the config whether now is a good time and makes
 * sure the "nox" channel exists on Android O and later. It then takes a custom notification from
 * the config or builds a simple or big-picture one, logs the show, attaches the click and delete
 * intents, and posts it under an id from the rotating pool. pendingIds holds that pool, and
 * cancelAll cancels every id in it.
 */
package nox.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.miralor.INoxNotification;
import com.miralor.INoxReporter;
import com.miralor.core.DefaultUpdateNotificationAction;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import java.util.LinkedList;

import nox.install2.EventBundles;
import nox.install2.EventLogger2;

public class NotificationHelper2 {

    /**
     * The pool of notification ids; with its single entry, every notification uses 1110 and
     * replaces the one before.
     */
    public static final int[] ids = new int[]{1110};
    public static final LinkedList<Integer> pendingIds = new LinkedList<Integer>();

    static {
        for (int id : ids) {
            pendingIds.addLast(id);
        }
    }

    /**
     * Takes the head and puts it back at the tail, so ids are reused round-robin; with ids {1, 2},
     * calls give 1, 2, 1. The list is filled once in the static block and never shrinks, so the
     * exception is reached only if ids is empty.
     */
    public static int nextId() {
        if (pendingIds.isEmpty()) {
            throw new IllegalStateException("impossible");
        }
        int first = pendingIds.poll();
        pendingIds.addLast(first);
        return first;
    }

    public static boolean show(Context appContext, DefaultUpdateNotificationAction.NotificationBean notificationBean) {
        // 检测当前时机通知
        if (!NoxCore.getInstance().getConfig().currentCanShowUpdateNotification(appContext, notificationBean)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager  mNotificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // The channel is created only when absent, so the name and importance given here
                // apply only the first time.
                if (mNotificationManager.getNotificationChannel("nox") == null) {
                    NotificationChannel channel = new NotificationChannel("nox",
                            "nox",
                            NotificationManager.IMPORTANCE_HIGH);

                    mNotificationManager.createNotificationChannel(channel);
                }
            }
        }

        // NOTICE create notification with custom builder
        INoxNotification notification = NoxCore.getInstance().getConfig().createUpdateNotification(notificationBean);
        if (notification == null) {
            // Falls back to the built-in types when the config supplies no notification.
            notification = createNotification(appContext, notificationBean.icon,
                    notificationBean.image, notificationBean.showId);
        }

        // log show id
        EventLogger2.logEvent(67305333,
                EventBundles.showBundle(notification.getShowId(), notificationBean.source, "notify"),
                true
        );

        // build notification
        Notification nx = notification.build(appContext, notificationBean.noxInfo);

        // NOTICE: set content intent support custom intent
        nx.contentIntent = notificationBean.clickIntent;
        // NOTICE: set remove intent to handle remove
        nx.deleteIntent = notificationBean.removalIntent;

        // 发出通知
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = nextId();
        // Cancelling first means a notification still showing under the same id is removed and
        // posted again, not quietly updated.
        nm.cancel(id);
        nm.notify(id, nx);

        // 通知 Reporter
        INoxReporter reporter = NoxCore.getInstance().getConfig().getNoxReporter();
        if (reporter != null) {
            reporter.onPopUpdateNotification();
        }
        return true;
    }

    public static void cancelAll(Context appContext, NoxInfo noxInfo) {
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 清除通知
        for (int id : pendingIds) {
            nm.cancel(id);
        }
    }

    /**
     * A SimpleNotification is used when there is no large image, a BigPictureNotification
     * otherwise.
     */
    public static INoxNotification createNotification(Context appContext, Bitmap icon, Bitmap image, long showId) {
        INoxNotification nx;
        if (image == null) {
            nx = new SimpleNotification(showId, icon);
        } else {
            nx = new BigPictureNotification(showId, icon, image);
        }
        return nx;
    }

}
