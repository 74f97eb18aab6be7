/*
 * Posts a system notification for an update. It runs only in the persistent process, and only when
 * the info asks for notification delivery and the throttle allows it. presentUpdate starts loading
 * the icon and the large image, marking each one ready from the start when its URL is empty. The
 * callback that finds both flags set sends a message to a main-thread handler, which shows the
 * notification and records its time in the throttle. The ready flags and the last loaded bitmaps
 * are instance fields shared by every presentUpdate call on this instance.
 */
package com.miralor.core;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.miralor.INoxAction;
import com.miralor.NoxImageLoader;
import com.miralor.data.NoxInfo;

import nox.frequency.DialogThrottle;
import nox.install2.EventBundles;
import nox.install2.EventLogger2;
import nox.notification.NotificationHelper2;
import nox.update.NotificationIntents;

import org.obvabex.common.impl.BaseXalContext;

/**
 * Default update strategy: show a system notification.
 */
public class DefaultUpdateNotificationAction extends BaseUpdateAction {

    public DefaultUpdateNotificationAction(Context context, String source) {
        super(context, source);
    }

    @Override
    public boolean canUpdate(NoxInfo updateInfo) {
        if (!super.canUpdate(updateInfo)) {
            return false;
        }

        // 仅常驻进程触发通知
        if (!BaseXalContext.isPersistProcess()) {
            return false;
        }

        boolean notifyByNotification = updateInfo.shouldNotifyByNotification();
        // The throttle is checked even when the info does not ask for a notification; only both
        // results together decide.
        boolean canShowNotification = DialogThrottle.canShowNotification(context, updateInfo);
        return notifyByNotification && canShowNotification;
    }

    /**
     * The most recently loaded bitmaps. A new bean starts with whatever earlier loads left here
     * (null on first use), and the callbacks overwrite both the field and the bean.
     */
    public Bitmap icon;
    public Bitmap image;
    /**
     * Ready flags read and written under this instance's monitor in the load callbacks; whichever
     * callback sees both set sends the message.
     */
    public boolean iconReady;
    public boolean imageReady;

    /**
     * Everything NotificationHelper2.show receives; icon and image are mutable because the load
     * callbacks fill them in after the bean is built.
     */
    public static class NotificationBean {
        public Bitmap icon;
        public Bitmap image;
        public final NoxInfo noxInfo;
        public final PendingIntent clickIntent;
        public final PendingIntent removalIntent;
        public final long showId;
        public final String source;

        public NotificationBean(NoxInfo noxInfo, PendingIntent clickIntent, PendingIntent removalIntent,
                                Bitmap icon, Bitmap image, long showId, String source) {
            this.icon = icon;
            this.image = image;
            this.noxInfo = noxInfo;
            this.clickIntent = clickIntent;
            this.removalIntent = removalIntent;
            this.showId = showId;
            this.source = source;
        }
    }

    /**
     * Moves the display onto the main looper whatever thread the image loader calls back on;
     * message 1 carries a NotificationBean in obj.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                NotificationBean bean = (NotificationBean) msg.obj;
                showNotification(context, bean);
            }
        }
    };

    @Override
    public void presentUpdate(Context context, NoxInfo noxInfo, PendingIntent clickIntent,
                             INoxAction<Context> onClose) {
        String imageUrl = noxInfo.notification_image_url;
        boolean hasIcon = !TextUtils.isEmpty(noxInfo.icon);
        boolean hasImage = !TextUtils.isEmpty(imageUrl);
        // For example, with no icon URL but an image URL, iconReady starts true and imageReady
        // false, so only the image callback can send the message.
        iconReady = !hasIcon;
        imageReady = !hasImage;
        final com.miralor.NoxImageLoader loader = NoxCore.getInstance().getConfig().getImageLoader();
        final PendingIntent removalIntent = NotificationIntents.createCancelIntent(context, noxInfo, getShowId(), getSource());
        final NotificationBean notificationBean = new NotificationBean(noxInfo,
                clickIntent, removalIntent, icon, image, getShowId(), getSource());
        // The notification is posted once both the icon and the image have finished loading
        if (hasIcon && loader != null) {
            // If the config has no image loader while a URL is present, no callback runs and the
            // check below does not send either, so nothing is shown.
            loader.load(context, noxInfo.icon, new com.miralor.NoxImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoadComplete(Bitmap bitmap) {
                    // Logs the load outcome with status 1 here and 0 in the failure path, keyed by
                    // the show id and the URL.
                    EventLogger2.logEvent(
                            67305333,
                            EventBundles.imageLoadBundle(
                                    notificationBean.showId,
                                    noxInfo.icon,
                                    1
                            ),
                            true);
                    notificationBean.icon = bitmap;
                    synchronized (DefaultUpdateNotificationAction.this) {
                        iconReady = true;
                        icon = bitmap;
                        if (imageReady) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, notificationBean));
                            // Clearing the flag after sending means the pair no longer reads as
                            // both ready, so a later callback will not send the same bean twice.
                            iconReady = false;
                        }
                    }
                }

                @Override
                public void onImageFailed(String error) {
                    // Falls back to the app icon for both the field and the bean.
                    icon = BitmapFactory.decodeResource(context.getResources(),
                            context.getApplicationInfo().icon);
                    notificationBean.icon = icon;
                    synchronized (DefaultUpdateNotificationAction.this) {
                        iconReady = true;
                        // The fallback icon counts as ready, so a failed icon load still lets the
                        // notification appear.
                        if (imageReady) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, notificationBean));
                            iconReady = false;
                        }
                    }
                    EventLogger2.logEvent(
                            67305333,
                            EventBundles.imageLoadBundle(
                                    notificationBean.showId,
                                    noxInfo.icon,
                                    0
                            ),
                            true);
                }
            });
        }
        if (hasImage && loader != null) {
            loader.load(context, imageUrl, new com.miralor.NoxImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoadComplete(Bitmap bitmap) {
                    EventLogger2.logEvent(
                            67305333,
                            EventBundles.imageLoadBundle(
                                    notificationBean.showId,
                                    noxInfo.notification_image_url,
                                    1
                            ),
                            true);
                    notificationBean.image = bitmap;
                    // Unlike the icon path, the field is set before taking the lock; only the
                    // flags are guarded.
                    image = bitmap;
                    synchronized (DefaultUpdateNotificationAction.this) {
                        imageReady = true;
                        if (iconReady) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, notificationBean));
                            imageReady = false;
                        }
                    }
                }

                @Override
                public void onImageFailed(String error) {
                    // A failed image still counts as ready, so the notification is sent with
                    // whatever image the bean already holds.
                    synchronized (DefaultUpdateNotificationAction.this) {
                        imageReady = true;
                        if (iconReady) {
                            mainHandler.sendMessage(mainHandler.obtainMessage(1, notificationBean));
                            imageReady = false;
                        }
                    }
                    EventLogger2.logEvent(
                            67305333,
                            EventBundles.imageLoadBundle(
                                    notificationBean.showId,
                                    noxInfo.notification_image_url,
                                    0
                            ),
                            true);
                }
            });
        }
        // Nothing to load: send immediately, since no callback will ever do it.
        if (!hasIcon && !hasImage) {
            mainHandler.sendMessage(mainHandler.obtainMessage(1, notificationBean));
        }
    }

    private void showNotification(Context context, DefaultUpdateNotificationAction.NotificationBean notificationBean) {
        // The throttle time is recorded only when show reports success, so a failed display does
        // not use up the notification slot.
        if (NotificationHelper2.show(context, notificationBean)) {
            DialogThrottle.recordNotificationTime(context, notificationBean.noxInfo);
        }
    }
}
