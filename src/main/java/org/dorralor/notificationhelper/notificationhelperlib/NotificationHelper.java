package org.dorralor.notificationhelper.notificationhelperlib;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import org.dorralor.notificationhelper.window.FloatWindow;
import org.dorralor.notificationhelper.window.HeadsUpFloatWindow;
import org.dorralor.notificationhelper.bean.NotificationChannelInfo;

public class NotificationHelper {

    // Lock screen visibility values, matching Notification.VISIBILITY_*
    public static final int VISIBILITY_PRIVATE = 0;
    public static final int VISIBILITY_PUBLIC = 1;
    public static final int VISIBILITY_SECRET = -1;

    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews contentView;
    private HeadsUpFloatWindow popup;


    private boolean showPopup = false;

    private NotificationHelper(Context context, Notification notification, RemoteViews contentView) {
        this.context = context;
        this.notification = notification;
        this.contentView = contentView;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Always runs on the main thread, posted by popNotifications.
     */
    private void displayPopup() {
        if (popup != null) {
            // Forcefully dismiss existing popup
            popup.setOnDismissListener(null);
            handler.removeCallbacks(dismissTask);
            popup.dismissImmediately();
            popup = null;
        }
        // Any earlier popup is torn down first with its listener cleared, so its dismiss callback
        // cannot null out the popup field after it has been replaced by this new window.
        popup = new HeadsUpFloatWindow(context, contentView, notification);
        // When the window is dismissed by any path, it is detached, the field is cleared and the
        // pending auto-dismiss is cancelled, so a later dismissTask run finds no popup and does
        // nothing.
        popup.setOnDismissListener(new FloatWindow.DismissListener() {
            @Override
            public void onDismissed() {
                popup = null;
                handler.removeCallbacks(dismissTask);
            }
        });
        // Dragging restarts the 5000 ms countdown, so the popup stays up for 5 seconds after the
        // last drag event rather than 5 seconds after it appeared.
        popup.setStateDraggingListener(new HeadsUpFloatWindow.StateDraggingListener() {
            @Override
            public void onDragging() {
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, 5000);
            }
        });
        popup.show();

        // auto dismiss task
        handler.postDelayed(dismissTask, 5000);
    }

    /**
     * Bound to the main looper so that popup creation, dismissal and the delayed dismiss task all
     * run on the UI thread, whatever thread called popNotifications.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the auto-dismiss timer and the drag listener; it uses the regular dismiss, so the
     * dismiss listener still runs and cleans up.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (popup != null) {
                popup.dismiss();
            }
        }
    };

    /**
     * Wraps Notification.Builder and leaves out calls that the running API level does not support,
     * so every setter can be chained on any version. Unsupported calls do nothing.
     */
    public static class Builder {
        private Context context;

        Notification.Builder builder;
        Notification notification;
        private final NotificationManager notificationManager;

        RemoteViews headsUpView;
        RemoteViews bigContentView;
        RemoteViews contentView;

        private boolean customContentSet = false;
        private boolean customBigContentSet = false;

        // below Android 5.0 a default heads-up view is generated and shown as a popup
        private boolean enableHeadsUpLower = false;

        private int smallIconRes;
        private CharSequence title;
        private CharSequence content;
        private Bitmap largeIconBitmap;

        private int defaults = -1;
        private int priority = -1;
        private boolean prioritySet = false;
        private boolean noClear;

        NotificationHelper helper;


        public Builder(Context context) {
            this(context, "");
        }


        /**
         * Only the application context is kept, so the builder and the helper it creates do not
         * hold on to an Activity.
         */
        public Builder(Context context, @Nullable String channelId) {
            this.context = context.getApplicationContext();
            notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                // On 8.0 and later a notification needs a channel; with no channel id, a shared
                // "default_channel_id" channel is used, created with high importance the first
                // time. An existing channel is never recreated, so its importance and settings as
                // left by the user are kept.
                if (TextUtils.isEmpty(channelId)) {
                    if (notificationManager.getNotificationChannel("default_channel_id") == null) {
                        createChannel("default_channel_id", "default", NotificationManager.IMPORTANCE_HIGH);
                    }
                    builder = new Notification.Builder(this.context, "default_channel_id");
                } else {
                    // A named channel that does not exist yet is created with its id also used as
                    // its visible name and with high importance. Channels should be set up earlier
                    // with setNotificationChannel when other settings are wanted, since this path
                    // will then find them already present.
                    if (notificationManager.getNotificationChannel(channelId) == null) {
                        createChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                    }
                    builder = new Notification.Builder(this.context, channelId);
                }
            } else {
                // Before 8.0 there are no channels, so the channel id is ignored.
                builder = new Notification.Builder(this.context);
            }

        }


        @TargetApi(Build.VERSION_CODES.O)
        private void createChannel(String channelId, String channelName, int importance) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);
        }

        /**
         * Add an action to this notification.
         */
        public Builder addAction(Notification.Action action) {
            // Each guarded setter here forwards only on the API level where the matching
            // Notification.Builder method exists; on lower levels the value is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.addAction(action);
            }
            return this;
        }

        /**
         * Merge additional metadata into this notification.
         * <p>
         * Values within the Bundle will replace existing extras values in this
         * Builder.
         *
         * @see Notification#extras
         */
        public Builder addExtras(Bundle bundle) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.addExtras(bundle);
            }
            return this;
        }

        /**
         * Add a person that is relevant to this notification.
         *
         * @param s A URI for the person.
         * @see Notification#EXTRA_PEOPLE
         */
        public Builder addPerson(String s) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.addPerson(s);
            }
            return this;
        }

        public NotificationHelper build() {
            // Between 5.0 and 8.0 heads-up display depends on the notification's own priority and
            // defaults, so unless the caller set them, high priority and all defaults are applied.
            // From 8.0 the channel importance decides instead, and below 5.0 there is no system
            // heads-up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // prioritySet and a defaults value of -1 mark "not set by the caller"; any explicit
                // call to setPriority or setDefaults, even with a low value, disables this override.
                if (!prioritySet) {
                    builder.setPriority(Notification.PRIORITY_HIGH);
                }

                if (defaults == -1) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
            }
            notification = builder.build();
            if (noClear) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            // From 5.0 the custom heads-up view is assigned to the field directly, which also
            // covers 5.0 to 7.1 where Notification.Builder has no setter for it; below 5.0 the
            // fallback popup view is generated instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.headsUpContentView = headsUpView;
            } else if (enableHeadsUpLower) {
                applyHeadUpFallback();
            }

            // Below 7.0 the custom views are assigned to the built notification's fields, because
            // the builder setters for them are only used from 7.0.
            if (customContentSet) {
                notification.contentView = contentView;
            }
            if (customBigContentSet) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification.bigContentView = bigContentView;
                }
            }

            // The popup window is built from the heads-up view, not the custom content view, so
            // below 5.0 the popup only has content when a heads-up view was set or generated by
            // the fallback.
            helper = new NotificationHelper(context, notification, headsUpView);
            // showPopup can only become true below 5.0, because setEnableHeadsViewInLowerVersion
            // ignores the flag on 5.0 and later.
            helper.showPopup = enableHeadsUpLower;
            return helper;
        }

        private void applyHeadUpFallback() {
            // The default heads-up view is only generated when the caller supplied none and a
            // small icon resource was set through setSmallIcon(int); the other setSmallIcon
            // overloads do not record the resource, so they leave this fallback off.
            if (headsUpView == null && smallIconRes != 0) {
                headsUpView = new RemoteViews(context.getPackageName(), R.layout.notification_default_head_up);
                headsUpView.setImageViewResource(R.id.img_icon_hide, smallIconRes);
                headsUpView.setTextViewText(R.id.tv_title_normal, title);
                headsUpView.setTextViewText(R.id.tv_content_normal, content);
                // Routed through the setter so that headsUpView holds the generated view, which
                // build then hands to the helper for the popup.
                setCustomHeadsUpContentView(headsUpView);
            }
        }

        /**
         * Apply an extender to this notification builder. Extenders may be used to add
         * metadata or change options on this builder.
         */
        public Builder extend(Notification.Extender extender) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.extend(extender);
            }
            return this;
        }

        /**
         * @return The Android channel id for this notification.
         */
        public String getChannelId() {
            // Only reads the built notification, so before build, or below 8.0, this returns an
            // empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notification != null) {
                    return notification.getChannelId();
                }
            }
            return "";
        }

        /**
         * Returns the current extras available.
         */
        public Bundle getExtras() {
            Bundle result = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                result = builder.getExtras();
            }
            return result;
        }

        /**
         * @return the constructed {@link Notification}
         */
        public Notification getNotification() {
            return notification;
        }

        /**
         * Replace the actions of this notification.
         */
        public Builder setActions(Notification.Action... actions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setActions(actions);
            }
            return this;
        }

        /**
         * Setting this flag will make it so the notification is automatically
         * canceled when the user clicks it in the panel. The
         * PendingIntent set with {@link #setDeleteIntent} will be broadcast
         * when the notification is canceled.
         *
         * @see Notification#FLAG_AUTO_CANCEL
         */
        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /**
         * Set the designated type of the icon on the badges which represents the
         * Notification.
         *
         * @param icon the type of the icon. Please refer to the doc of {@link android.app.Notification.BadgeIconType}
         * @see Notification.BadgeIconType
         */
        public Builder setBadgeIconType(int icon) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setBadgeIconType(icon);
            }
            return this;
        }

        /**
         * Set the category for this notification.
         *
         * @see Notification.Category
         */
        public Builder setCategory(String category) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(category);
            }
            return this;
        }

        /**
         * Only affects 8.0 and later; unlike the constructor, this does not create the channel if
         * it is missing.
         */
        public Builder setChannelId(String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
            return this;
        }

        /**
         * Set whether the chronometer counts down instead of up.
         */

        public Builder setChronometerCountDown(boolean countsDown) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setChronometerCountDown(countsDown);
            }
            return this;
        }

        /**
         * Set the accent color of the notification.
         *
         * @param color ARGB formatted int color
         */
        public Builder setColor(int color) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(color);
            }
            return this;
        }

        /**
         * Set the notification's background color.
         */
        public Builder setColorized(boolean colorize) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setColorized(colorize);
            }
            return this;
        }

        /**
         * Supply a {@link PendingIntent} to send when the notification is clicked.
         * <p>
         * If you do not supply an intent, you can now add PendingIntents to individual
         * views to be launched when clicked by calling {@link RemoteViews#setOnClickPendingIntent
         * RemoteViews.setOnClickPendingIntent(int,PendingIntent)}.  Be sure to
         * read {@link Notification#contentIntent Notification.contentIntent} for
         * how to correctly use this.
         */
        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /**
         * Set the second line of text in the platform notification template.
         */
        public Builder setContentText(CharSequence text) {
            // Kept so the fallback heads-up view can show the same text.
            this.content = text;
            builder.setContentText(text);
            return this;
        }

        /**
         * Set the first line of text in the platform notification template.
         */
        public Builder setContentTitle(CharSequence title) {
            // Kept so the fallback heads-up view can show the same title.
            this.title = title;
            builder.setContentTitle(title);
            return this;
        }

        /**
         * Provide a custom view for the expanded notification.
         */
        public Builder setCustomBigContentView(RemoteViews contentView) {
            this.bigContentView = contentView;

            // From 7.0 the builder handles the view; for 4.1 to 6.0 it is remembered and assigned
            // to the notification in build; below 4.1 expanded views do not exist and it is
            // dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomBigContentView(bigContentView);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                customBigContentSet = true;
            }
            return this;
        }

        /**
         * Provide a custom view for the notification content.
         */
        public Builder setCustomContentView(RemoteViews contentView) {
            this.contentView = contentView;

            // From 7.0 the builder handles the view; on earlier versions build assigns it to the
            // notification's contentView field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setCustomContentView(contentView);
            } else {
                customContentSet = true;
            }
            return this;
        }

        /**
         * Provide a custom view for the heads-up notification.
         */
        public Builder setCustomHeadsUpContentView(RemoteViews contentView) {
            this.headsUpView = contentView;
            // Only 8.0 and later go through the builder here; earlier versions rely on build
            // assigning the view, and below 5.0 it becomes the popup content.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setCustomHeadsUpContentView(headsUpView);
            }
            return this;
        }

        /**
         * Set the defaults for notification attributes (e.g. sound, vibrate)
         *
         * @see Notification#DEFAULT_ALL
         * @see Notification#DEFAULT_SOUND
         * @see Notification#DEFAULT_VIBRATE
         * @see Notification#DEFAULT_LIGHTS
         */
        public Builder setDefaults(int flag) {
            defaults = flag;
            builder.setDefaults(flag);
            return this;
        }

        /**
         * Supply a {@link PendingIntent} to send when the notification is cleared explicitly
         * by the user.
         *
         * @see Notification#deleteIntent
         */
        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /**
         * will generate a fallback heads view for android lower than 5.0, is disabled by default
         *
         * @see Notification.Builder
         */
        public Builder setEnableHeadsViewInLowerVersion(boolean enableHeadsUpInLowerVersion) {
            // The flag is only recorded below 5.0, so on newer devices the popup fallback can
            // never be turned on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                this.enableHeadsUpLower = enableHeadsUpInLowerVersion;
            }
            return this;
        }

        /**
         * Merge additional metadata into this notification.
         * <p>
         * Values within the Bundle will replace existing extras values in this Builder.
         *
         * @see Notification#extras
         */
        public Builder setExtras(Bundle extras) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setExtras(extras);
            }
            return this;
        }

        public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) {
            builder.setFullScreenIntent(intent, highPriority);
            return this;
        }

        /**
         * @param groupKey the notification group key that is assigned to this notification
         */
        public Builder setGroup(String groupKey) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup(groupKey);
            }
            return this;
        }

        /**
         * Set this notification to be the group summary for a group of notifications.
         * Grouped notifications may display in a cluster or stack on devices which
         * support such rendering. Requires a group key also be set using {@link #setGroup}.
         */
        public Builder setGroupSummary(boolean isGroupSummary) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroupSummary(isGroupSummary);
            }
            return this;
        }

        /**
         * Provide a large icon to be used in this notification.
         */
        public Builder setLargeIcon(int iconResId) {
            // The decoded bitmap is kept in the builder field as well as passed to the platform
            // builder.
            largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
            builder.setLargeIcon(largeIconBitmap);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        public Builder setLargeIcon(Icon icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /**
         * Set the argb value that you would like the LED on the device to blink, as well as the
         * rate.
         *
         * @param argb  The color you would like the LED on the device to blink.
         * @param onMs  The number of milliseconds for the LED to be on while it's flashing.
         * @param offMs The number of milliseconds for the LED to be off while it's flashing.
         * @deprecated Use NotificationChannel#enableLights(boolean) and
         * NotificationChannel#setLightColor(int) instead.
         */
        @Deprecated
        public Builder setLights(@ColorInt int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /**
         * Only show this notification to the local device, do not bridge it.
         */
        public Builder setLocalOnly(boolean localOnly) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setLocalOnly(localOnly);
            }
            return this;
        }

        /**
         * Keep the built notification from being cleared by the user.
         *
         * @see Notification#FLAG_NO_CLEAR
         */

        public Builder setNoClear(boolean enable) {
            // Remembered for build(); a notification already built gets the flag at once.
            noClear = enable;
            if (enable && notification != null) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            return this;
        }

        /**
         * Create the given notification channels if they do not exist yet.
         * @param notificationChannelInfo the channel info to be added , {@link NotificationChannelInfo}
         */
        public Builder setNotificationChannel(@NonNull NotificationChannelInfo... notificationChannelInfo) {
            // Only channels whose id is not yet registered are created; existing channels keep
            // their current settings, since the system does not allow an app to change most of
            // them after creation. An empty array does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && notificationManager != null
                    && notificationChannelInfo != null
                    && notificationChannelInfo.length > 0) {

                for (NotificationChannelInfo infoItem : notificationChannelInfo) {
                    if (notificationManager.getNotificationChannel(infoItem.getChannelId()) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(infoItem.getChannelId(), infoItem.getChannelName(), infoItem.getImportance());
                        notificationChannel.setShowBadge(infoItem.isShowBadge());
                        notificationChannel.setDescription(infoItem.getDescription());
                        notificationChannel.setVibrationPattern(infoItem.getVibrationPattern());
                        notificationChannel.enableLights(infoItem.isEnableLights());
                        notificationChannel.enableVibration(infoItem.isEnableVibrate());
                        notificationChannel.setSound(infoItem.getSoundUri(), infoItem.getAudioAttributes());
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
            }
            return this;
        }

        /**
         * Set the large number at the right-hand side of the notification.
         */
        public Builder setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        /**
         * Sets whether the notification should be ongoing.
         * <p>
         * Ongoing notifications cannot be dismissed by the user, so your application or service
         * must take care of canceling them.
         * <p>
         * They are typically used to indicate a background task that the user is actively engaged
         * with (e.g., playing music) or is pending in some way and therefore occupying the device
         * (e.g., a file download, sync operation, active network connection).
         *
         */
        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /**
         * Set the relative priority for this notification.
         * <p>
         * Priority is an indication of how much of the user's valuable attention should be
         * consumed by this notification. Low-priority notifications may be hidden from the user
         * in certain situations, while the user might be interrupted for a higher-priority
         * notification. The system sets a notification's priority based on various factors
         * including the setPriority value. The effect may differ slightly on different platforms.
         */

        @Deprecated
        public Builder setPriority(int priority) {
            this.priority = priority;
            this.prioritySet = true;
            builder.setPriority(priority);
            return this;
        }

        /**
         * Set the progress this notification represents.
         */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder.setProgress(max, progress, indeterminate);
            }
            return this;
        }

        /**
         * Supply a replacement Notification whose contents should be shown in insecure contexts
         * (i.e. atop the secure lockscreen). See {@link NotificationHelper#VISIBILITY_PRIVATE} and
         * {@link NotificationHelper#VISIBILITY_PUBLIC}.
         *
         * @param n A replacement notification, presumably with some or all info redacted.
         */
        public Builder setPublicVersion(Notification n) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setPublicVersion(n);
            }
            return this;
        }

        /**
         * @see Notification.Builder
         */
        public Builder setRemoteInputHistory(CharSequence[] text) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setRemoteInputHistory(text);
            }
            return this;
        }


        public Builder setSettingsText(CharSequence text) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setSettingsText(text);
            }
            return this;
        }

        /**
         * @see Notification.Builder
         */
        public Builder setShortcutId(String shortcutId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setShortcutId(shortcutId);
            }
            return this;
        }

        /**
         * Show the {@link Notification#when} field
         */
        public Builder setShowWhen(boolean show) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setShowWhen(show);
            }
            return this;
        }

        /**
         * Set the small icon resource, which will be used to represent the notification in the
         * status bar.
         *
         * @see Notification#icon
         */
        public Builder setSmallIcon(int iconRes) {
            // The resource is remembered so that the below-5.0 fallback heads-up view can show the
            // same icon.
            smallIconRes = iconRes;
            builder.setSmallIcon(iconRes);
            return this;
        }

        public Builder setSmallIcon(int iconRes, int level) {
            builder.setSmallIcon(iconRes, level);
            return this;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        public Builder setSmallIcon(Icon icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /**
         * Set the sort key for the notification.
         */
        public Builder setSortKey(String sortKey) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setSortKey(sortKey);
            }
            return this;
        }

        /**
         * @param exceptSound notification sound
         * @see Notification#sound
         */

        public Builder setSound(Uri exceptSound) {
            // On 8.0 and later sound is a channel setting, so it is applied to the channel object
            // instead of the builder. getChannelId reads the built notification, so before build
            // it returns an empty string and this falls through to the builder call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(getChannelId())) {
                NotificationChannel channel = notificationManager.getNotificationChannel(getChannelId());
                if (channel != null) {
                    // Changes to a channel object that is already registered are not sent back to
                    // the system here, so this only affects the local object.
                    channel.setSound(exceptSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }
            } else {
                builder.setSound(exceptSound);
            }
            return this;
        }

        /**
         * @see Notification#sound
         */
        public Builder setSound(Uri exceptSound, int streamType) {
            builder.setSound(exceptSound, streamType);
            return this;
        }


        public Builder setSound(Uri exceptSound, AudioAttributes audioAttributes) {
            // Same channel routing as setSound(Uri); below 5.0 audio attributes are not supported
            // and the call does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(getChannelId())) {
                NotificationChannel channel = notificationManager.getNotificationChannel(getChannelId());
                if (channel != null) {
                    channel.setSound(exceptSound, audioAttributes);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSound(exceptSound, audioAttributes);
            }
            return this;
        }


        /**
         * Add a rich notification style to be applied at build time.
         */

        public Builder setStyle(Notification.Style style) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setStyle(style);
            }
            return this;
        }

        /**
         * Set the third line of text in the platform notification template.
         * Below Android 7.0 the content info is set instead.
         */

        public Builder setSubText(CharSequence text) {
            // Below 7.0 the text goes into the content info slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setSubText(text);
            } else {
                builder.setContentInfo(text);
            }
            return this;
        }

        /**
         * Set the text that is displayed in the status bar when the notification first
         * arrives.
         */
        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        /**
         * Specifies a duration in milliseconds after which this notification should be
         * canceled, if it is not already canceled.
         */
        public Builder setTimeoutAfter(long duration) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setTimeoutAfter(duration);
            }
            return this;
        }

        /**
         * Show the {@link Notification#when} field as a stopwatch.
         * Instead of presenting <code>when</code> as a timestamp, the notification will show an
         * automatically updating display of the minutes and seconds since <code>when</code>.
         * <p>
         * Useful when showing an elapsed time (like an ongoing phone call).
         *
         * @see android.widget.Chronometer
         * @see Notification#when
         */
        public Builder setUsesChronometer(boolean chronometer) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setUsesChronometer(chronometer);
            }
            return this;
        }

        /**
         * Set the vibration pattern to use.
         *
         * @param pattern A pattern of millisecond delays.
         * @see Notification#vibrate
         */
        public Builder setVibrate(long[] pattern) {
            // Vibration follows the same rule as sound: on 8.0 and later it belongs to the
            // channel, and before build the builder is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(getChannelId())) {
                NotificationChannel channel = notificationManager.getNotificationChannel(getChannelId());
                if (channel != null) {
                    channel.setVibrationPattern(pattern);
                }
            } else {
                builder.setVibrate(pattern);
            }
            return this;
        }

        /**
         * Control whether the notification is shown on the lock screen or not.
         */
        public Builder setVisibility(int visibility) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(visibility);
            }
            return this;
        }

        /**
         * Set the time that the event occurred. Notifications are sorted in the
         * user interface with by this timestamp.
         */
        public Builder setWhen(long whenTime) {
            // From 7.0 the time is hidden by default, so it is turned on explicitly whenever a
            // time is given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setShowWhen(true);
            }
            builder.setWhen(whenTime);
            return this;
        }


    }

    /**
     * Posts the notification and, if enabled, shows the heads-up popup.
     * @param notificationId notification unique id
     */
    public void popNotifications(int notificationId) {
        // The system notification is always posted first; the popup is only an extra display on
        // top of it.
        notificationManager.notify(notificationId, notification);
        if (showPopup) {
            // The popup is posted to the main thread instead of shown directly, because
            // popNotifications may be called from a background thread and window work must happen
            // on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displayPopup();
                }
            });
        }
    }

    /**
     * will cancel all notification
     */
    public void cancelAllNotifications() {
        // Does nothing until a notification has been built. Cancelling also dismisses the popup,
        // if one is showing.
        if (notification != null) {
            notificationManager.cancelAll();
            if (popup != null) {
                popup.dismiss();
            }
        }
    }

    /**
     * will cancel pointed notification
     * @param notificationId notification unique id
     */
    public void cancelNotification(int notificationId) {
        // Does nothing until a notification has been built. Any showing popup is dismissed, even
        // if it belongs to a different id.
        if (notification != null) {
            notificationManager.cancel(notificationId);
            if (popup != null) {
                popup.dismiss();
            }
        }
    }

    /**
     * will guide to system notification settings
     */
    public void guideUserToOpenChannel() {
        // Opens the system settings page of the shared default channel; the new-task flag is
        // needed because the context here is the application context, not an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "default_channel_id");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context, "请手动将通知打开", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * will guide to system notification settings
     * if {@link Build.VERSION_CODES#O}
     * @param channelId {@link NotificationChannelInfo}
     */
    public void guideUserToOpenChannel(String channelId) {
        // Same as the version without arguments, but for the given channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Toast.makeText(context, "请手动将通知打开", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Judging whether the notify is forbidden by the user for the default_channel_id
     * if {@link Build.VERSION_CODES#O}
     * @return {@code true} if user disabled , otherwise not
     */
    public boolean isChannelClosed() {
        // A channel counts as closed only when it exists and the user set its importance to none;
        // a missing channel, or any version below 8.0, reports open.
        boolean isForbidden = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("default_channel_id");
            isForbidden = notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE;

        }
        return isForbidden;
    }


    /**
     * Judging whether the notify is forbidden by the user
     * if {@link Build.VERSION_CODES#O}
     * @param channelId {@link NotificationChannelInfo}
     * @return {@code true} if user disabled , otherwise not
     */
    public boolean isChannelClosed(String channelId) {
        // Same check as for the default channel, applied to the given id.
        boolean isForbidden = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            isForbidden = notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE;
        }
        return isForbidden;
    }

}
