/*
 * Builds and posts, or removes, one notification about an updated privacy policy, always under the
 * fixed ID FANTASY_NOTIFICATION_ID. notifyPrivacyPolicyUpdate reads the product name, the user
 * state, the splash icon and the settings activity class from the FantasyCore singleton. It fills
 * a collapsed and an expanded RemoteViews layout, then builds the notification along one of
 * several paths chosen by SDK level and device manufacturer. On API 26 and above it first
 * registers a channel. cancelPrivacyPolicyUpdate removes the notification by the same ID, so both
 * methods depend on that shared constant.
 */
package com.zalrelin.core.notificatioin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.R;

import org.obvabex.common.utils.FantasyPref;

/**
 * Stateless holder of static helpers; the only state the methods share is the constant
 * notification ID and channel ID.
 */
public class NotificationUtils {

    public static final String TAG = "fantasy.notification";

    /**
     * Used both as the notification ID passed to notify and cancel and as the PendingIntent
     * request code, so a new post replaces the earlier notification and its tap intent.
     */
    public static final int FANTASY_NOTIFICATION_ID = 7832747;

    /**
     * Registered as a channel on API 26 and above and passed to the channel-aware
     * Notification.Builder there; older paths do not use it.
     */
    public static final String channelId = "com.zalrelin.guide.notification.ChannelId";

    /**
     * 获取到通知栏的控制
     */
    public static NotificationManager getNotificationManager(Context context) {
        // Used by the API 26 path to register the channel; notifyPrivacyPolicyUpdate fetches its
        // own manager separately for the final notify call.
        return (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the privacy policy update notification.
     */
    public static void notifyPrivacyPolicyUpdate(@NonNull Context context) {
        // A null context returns at once without posting anything, even though the parameter is
        // marked @NonNull.
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts with no target and only gets a component when a settings page class is
        // configured; without one, no content intent is attached, so tapping the notification
        // opens nothing.
        Intent intent = new Intent();

        Notification notification = new Notification();
        // Used only as ticker text; the visible title comes from the old or new user strings
        // chosen below.
        String title = context.getString(R.string.update_notification_title);
        FantasyCore.SplashUI splashUI = FantasyCore.getInstance().getSplashUI();
        // -1 means no splash icon is available; the API 24 path checks for it, while the other
        // paths pass the value to setSmallIcon as is.
        int iconResId = -1;
        if (splashUI != null) {
            iconResId = splashUI.iconResId;
        }
        RemoteViews bigContentView = new RemoteViews(context.getPackageName(),
                R.layout.layout_privacy_big);
        RemoteViews normalContentView = new RemoteViews(context.getPackageName(),
                R.layout.layout_privacy);
        // Both layouts show the application's launcher icon, each under its own view ID; the small
        // status bar icon comes separately from iconResId.
        bigContentView.setImageViewResource(R.id.img_icon, context.getApplicationInfo().icon);
        normalContentView.setImageViewResource(R.id.img_icon_hide, context.getApplicationInfo().icon);
        // New users see a welcome title with the product name, plus content that formats the
        // product name in twice. Existing users see the update tips, with a shorter normal text
        // and a longer big text.
        if (!FantasyCore.getInstance().isOldUser()) {
            normalContentView.setTextViewText(R.id.tv_title_normal, context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()));
            bigContentView.setTextViewText(R.id.tv_title, context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()));
            normalContentView.setTextViewText(R.id.tv_content_normal, context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()));
            bigContentView.setTextViewText(R.id.tv_content, context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()));
        } else {
            normalContentView.setTextViewText(R.id.tv_title_normal, context.getResources().getString(R.string.update_tips));
            bigContentView.setTextViewText(R.id.tv_title, context.getResources().getString(R.string.update_tips));
            normalContentView.setTextViewText(R.id.tv_content_normal, context.getResources().getString(R.string.custom_content_normal_update));
            bigContentView.setTextViewText(R.id.tv_content, context.getResources().getString(R.string.custom_content_big_update));
        }
        // Only the expanded layout has a settings button label; the collapsed layout has no such
        // view set here.
        bigContentView.setTextViewText(R.id.tv_settings, context.getResources().getString(R.string.settings_button));
        // Branches are tried in order, and the manufacturer string excludes a device from the
        // first three. For example, an API 26 device from that manufacturer skips the channel path
        // and lands in the JELLY_BEAN manufacturer branch, so no channel is created for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !"Xiaomi".equals(Build.MANUFACTURER)) {
            String description = context.getString(R.string.notification_channel_title);
            NotificationChannel channel = new NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_HIGH);
            // 注册通道，注册后除非卸载再安装否则不改变
            getNotificationManager(context).createNotificationChannel(channel);
            // With a settings class, tapping opens that activity; otherwise the notification is
            // built without a content intent.
            if (!TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                intent = intent.setClassName(context, FantasyCore.getInstance().getSettingPageCls());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code
                // and intent, so the tap always carries this intent. FLAG_IMMUTABLE stops other
                // apps from changing it.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, FANTASY_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // The plain title and text repeat the old or new user choice made for the custom
                // views, so the notification reads the same wherever the system falls back to
                // standard text. The heads-up view reuses the collapsed layout.
                notification = new Notification.Builder(context, channelId).setSmallIcon(iconResId).setContentTitle(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.update_tips) : String.format(context.getResources().getString(R.string.welcome_to_product), FantasyCore.getInstance().getProductName()))
                        .setContentText(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.custom_content_normal_update) :
                                context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName())).setAutoCancel(true).setTicker(title)
                        .setCustomHeadsUpContentView(normalContentView)
                        .setContentIntent(pendingIntent)
                        .setCustomContentView(normalContentView).setCustomBigContentView(bigContentView)
                        .setOngoing(false).build();
            } else {
                // Same build as the branch above but with no content intent, since no settings
                // activity is configured.
                notification = new Notification.Builder(context, channelId).setSmallIcon(iconResId)
                        .setAutoCancel(true)
                        .setTicker(title)
                        .setContentTitle(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.update_tips) : context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.custom_content_normal_update) :
                                context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName())).setCustomContentView(normalContentView)
                        .setCustomHeadsUpContentView(normalContentView)
                        .setCustomBigContentView(bigContentView).setOngoing(false).build();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !"Xiaomi".equals(Build.MANUFACTURER)) {
            // The preference is read with a default of 0, so a missing value leaves the
            // notification enabled.
            int notificationFlag = FantasyPref.getInt(context, "p_k_cloud_flag", 0);
            // bit 0 of the cloud flag suppresses this notification
            boolean fullyDismiss = (notificationFlag & 1) != 0;
            if (fullyDismiss) {
                return;
            }
            // An iconResId of -1 yields a null drawable, which, like a non-bitmap drawable, ends
            // the method before anything is posted.
            Drawable drawable = iconResId == -1 ? null : context.getDrawable(iconResId);
            if (drawable == null) {
                return;
            }
            if (!(drawable instanceof BitmapDrawable)) {
                return;
            }
            // Icon.createWithBitmap needs a Bitmap, which is why only BitmapDrawable icons get
            // this far.
            Icon icon = Icon.createWithBitmap(((BitmapDrawable) drawable).getBitmap());
            if (!TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                intent = intent.setClassName(context, FantasyCore.getInstance().getSettingPageCls());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, FANTASY_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // From API 24 the builder accepts custom views directly; getNotification is the
                // older name for build and returns the same Notification.
                notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(title)
                        .setContentTitle(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.update_tips) : context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.custom_content_normal_update) :
                                context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName())).setAutoCancel(true)
                        .setCustomBigContentView(bigContentView)
                        .setCustomContentView(normalContentView).setOngoing(false)
                        .setContentIntent(pendingIntent).getNotification();
            } else {
                // Without a settings class this variant has no content intent; otherwise it
                // matches the branch above.
                notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(title)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setContentTitle(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.update_tips) : context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.custom_content_normal_update) : context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setCustomContentView(normalContentView)
                        .setCustomBigContentView(bigContentView).getNotification();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !"Xiaomi".equals(Build.MANUFACTURER)) {
            // Before API 24 the builder has no custom view setters, so the RemoteViews are
            // assigned to the public fields after building. This branch also adds a timestamp and
            // a large icon decoded from the app icon resource.
            if (!TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                intent = intent.setClassName(context, FantasyCore.getInstance().getSettingPageCls());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, FANTASY_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(title)
                        .setAutoCancel(true).setContentTitle(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.update_tips) :
                                context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName())).setContentText(FantasyCore.getInstance().isOldUser() ?
                                context.getResources().getString(R.string.custom_content_normal_update) : context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                        .setContentIntent(pendingIntent)
                        .getNotification();
                // Both assignments come after getNotification, so they override the standard
                // layout built from the title and text.
                notification.bigContentView = bigContentView;
                notification.contentView = normalContentView;
            } else if (TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                // Without a settings class, the title and text always use the welcome strings
                // whatever isOldUser returns; the custom views assigned below still show the old
                // or new user content.
                notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(title)
                        .setContentTitle(context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                        .setAutoCancel(true)
                        .getNotification();
                notification.bigContentView = bigContentView;
                notification.contentView = normalContentView;
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && "Xiaomi".equals(Build.MANUFACTURER)) {
            // Taken for this manufacturer on any SDK from JELLY_BEAN upward, including API 26 and
            // later. The notification is built the same way as in the previous branch, without a
            // channel.
            if (!TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                intent = intent.setClassName(context, FantasyCore.getInstance().getSettingPageCls());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, FANTASY_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(title)
                        .setAutoCancel(true)
                        .setContentTitle(FantasyCore.getInstance().isOldUser() ?
                                context.getResources().getString(R.string.update_tips) : context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.custom_content_normal_update) :
                                context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                        .setContentIntent(pendingIntent)
                        .getNotification();
                notification.bigContentView = bigContentView;
                notification.contentView = normalContentView;
            } else if (TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                // As in the non-manufacturer branch, this no-settings path uses the welcome
                // strings for title and text regardless of user state.
                notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(title)
                        .setContentTitle(context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                        .setAutoCancel(true)
                        .getNotification();
                notification.bigContentView = bigContentView;
                notification.contentView = normalContentView;
            }

        } else {
            // Reached only below JELLY_BEAN. There the expanded view field and large icon are not
            // set, so only the collapsed layout is attached.
            if (!TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                intent = intent.setClassName(context, FantasyCore.getInstance().getSettingPageCls());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, FANTASY_NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(title)
                        .setAutoCancel(true).setContentTitle(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.update_tips) : context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName())).setContentText(FantasyCore.getInstance().isOldUser() ?
                                context.getResources().getString(R.string.custom_content_normal_update) : context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .getNotification();
                notification.contentView = normalContentView;
            } else if (TextUtils.isEmpty(FantasyCore.getInstance().getSettingPageCls())) {
                // Here the title is always the welcome string while the text still follows
                // isOldUser.
                notification = new Notification.Builder(context).setSmallIcon(iconResId).setTicker(title)
                        .setContentTitle(context.getResources().getString(R.string.welcome_to_product, FantasyCore.getInstance().getProductName()))
                        .setContentText(FantasyCore.getInstance().isOldUser() ? context.getResources().getString(R.string.custom_content_normal_update) : context.getResources().getString(R.string.custom_content_big, FantasyCore.getInstance().getProductName(), FantasyCore.getInstance().getProductName()))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .getNotification();
                notification.contentView = normalContentView;
            }
        }
        // Posting under the fixed ID replaces any notification this class showed earlier rather
        // than adding a second one.
        manager.notify(FANTASY_NOTIFICATION_ID, notification);
    }

    /**
     * cancel visible or invisible notification
     */
    public static void cancelPrivacyPolicyUpdate(@NonNull Context context) {
        // A null context is ignored, matching the guard in notifyPrivacyPolicyUpdate.
        if (context == null) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Cancels by the same ID used when posting. If nothing is currently shown under that ID,
        // the call has no visible effect.
        manager.cancel(FANTASY_NOTIFICATION_ID);
    }

}
