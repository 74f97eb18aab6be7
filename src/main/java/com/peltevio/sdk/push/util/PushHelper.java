/*
 * Turns a push message into a system notification. handleMessage picks a path by card style. Style
 * 1 loads the big image and an optional icon with Glide and then builds a picture notification,
 * falling back to a text notification when the image fails. Style 2 builds a text notification
 * directly. Both paths take icons and the channel from the UI configuration for the message type,
 * or from defaults, and attach a PendingIntent that opens PushTransferActivity with the message's
 * title, type and main action URL.
 */
package com.peltevio.sdk.push.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.peltevio.sdk.push.IUIConfiguration;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.PushUI;
import com.peltevio.sdk.push.model.PushMessageBody;
import com.peltevio.sdk.push.notify.NotifyHelper;
import com.peltevio.sdk.push.notify.NotifyResources;
import com.peltevio.sdk.push.ui.PushTransferActivity;
import com.peltevio.sdk.push.ui.R.drawable;

public class PushHelper {
    public static boolean handleMessage(final Context context, final PushMessageBody messageBody, final String triggerId) {
        // The enabled check only controls this log event; the notification is still attempted when
        // notifications are disabled.
        if (NotifyHelper.areNotificationsEnabled(context)) {
            Bundle bundle = new Bundle();
            bundle.putString( "name_s", "_push" );
            bundle.putString( "action_s", "are_notifications_enabled" );
            bundle.putString( "trigger_s", triggerId );
            bundle.putString( "type_s", messageBody.getMessageType() + "" );
            bundle.putString( "url_s", messageBody.getActionMain() );

            PushSdk.getAlexLogWatcher().log( 67244405, bundle );
        }

        // Any style other than 1, 2 or 3 shows nothing, yet the method still returns true.
        int cardStyle = messageBody.getCardStyle();
        if(cardStyle == 1) {
            showNotifyBitPic( context, messageBody, triggerId );
        } else if (cardStyle == 2) {
            showNotifyBitText( context, messageBody, triggerId );
        } else if (cardStyle == 3) {
            runCommand();
        }

        return true;
    }

    public static void runCommand() {

    }

    public static void showNotifyBitText(final Context context) {



    }

    public static void showNotifyBitPic(final Context context, final PushMessageBody body, final String triggerId) {
        String picUrl = body.getBigImage();
        final String largeIconUrl = body.getIcon();

        // Both loads are asynchronous, so this returns before the notification is shown. The icon
        // is fetched only after the big image succeeds, and an icon failure still shows the
        // picture, with no large icon.
        Glide.with( context ).load(picUrl).asBitmap() .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap bigPic, GlideAnimation<? super Bitmap> glideAnimation) {
                if (TextUtils.isEmpty( largeIconUrl )) {
                    showNotifyBitPicImpl( context, body, triggerId, bigPic, null );
                } else {
                    Glide.with( context ).load(largeIconUrl).asBitmap() .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap largeIcon, GlideAnimation<? super Bitmap> glideAnimation) {
                            showNotifyBitPicImpl( context, body, triggerId, bigPic, largeIcon );
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed( e, errorDrawable );

                            showNotifyBitPicImpl( context, body, triggerId, bigPic,  null );
                        }
                    } );
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed( e, errorDrawable );

                // A failed big image passes two nulls, which sends showNotifyBitPicImpl down its
                // text notification path.
                showNotifyBitPicImpl( context, body, triggerId, null, null );
            }
        });
    }

    public static void showNotifyBitPicImpl(Context context, PushMessageBody body, String triggerId, @Nullable Bitmap bigPic, @Nullable Bitmap largeIcon) {
        String title = body.getTitle();
        String subTitle = body.getSubtitle();
        String description = body.getDescription();
        // An empty description falls back to the subtitle: with description "" and subtitle "50%
        // off", the notification shows "50% off".
        if (TextUtils.isEmpty( description )) {
            description = subTitle;
        }

        int actionType = body.getMessageType();

        IUIConfiguration config = PushUI.getConfig();
        NotifyResources notifyResources = null;
        if (config != null) {
            notifyResources = config.getNotifyResources( actionType );
        }

        // A configuration that returns null for this message type also falls back to the defaults.
        if (notifyResources == null) {
            notifyResources = generateNotifyResources();
        }

        String channelID = null;
        NotificationChannel notificationChannel = null;
        // Channels exist only from API 26, so below that both values stay null.
        if (Build.VERSION.SDK_INT >= 26) {
            channelID = notifyResources.channelID;
            notificationChannel = notifyResources.notificationChannel;
        }

        int smallIcon = notifyResources.smallIconResId;
        // Without a big image the text layout is used. Its large icon comes from the downloaded
        // icon, then the configured resource, then the app's launcher icon.
        if (bigPic == null) {
            if (largeIcon == null) {
                int largeIconResId = notifyResources.largeIconResId;
                if (largeIconResId == 0) {
                    try {
                        final PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
                        // If the launcher icon is not a BitmapDrawable, the cast throws and the
                        // catch leaves largeIcon null.
                        Drawable drawable = info.loadIcon(packageManager);
                        largeIcon = ((BitmapDrawable) drawable).getBitmap();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconResId);
                }
            }

            NotifyHelper.showNotifyBitText(context, actionType, title, description, smallIcon, largeIcon
                    , title, generatePendingIntent(context, body, triggerId), channelID, notificationChannel);
        } else {
            boolean hasDesc = TextUtils.isEmpty( subTitle );

            // With a big image, largeIcon can still be null when the icon URL was empty or failed
            // to load.
            NotifyHelper.showNotifyBitPic( context, actionType, bigPic, title, description, smallIcon
                    , largeIcon, title, generatePendingIntent( context, body, triggerId ), channelID, notificationChannel);
        }
    }

    /**
     * Text-only path for card style 2. Unlike the picture path, it decodes largeIconResId directly
     * with no app-icon fallback, and it uses the description without the subtitle fallback.
     */
    public static void showNotifyBitText(Context context, PushMessageBody body, String triggerId) {
        int actionType = body.getMessageType();

        IUIConfiguration config = PushUI.getConfig();
        NotifyResources notifyResources = null;
        if (config != null) {
            notifyResources = config.getNotifyResources( actionType );
        }

        if (notifyResources == null) {
            notifyResources = generateNotifyResources();
        }

        int smallIcon = notifyResources.smallIconResId;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), notifyResources.largeIconResId);

        String channelID = null;
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= 26) {
            channelID = notifyResources.channelID;
            notificationChannel = notifyResources.notificationChannel;
        }

        String title = body.getTitle();
        NotifyHelper.showNotifyBitText(context, actionType, title, body.getDescription(), smallIcon, largeIcon
                , title, generatePendingIntent(context, body, triggerId), channelID, notificationChannel);
    }

    public static PendingIntent generatePendingIntent(Context context, PushMessageBody body, String triggerId) {
        // The extras mirror what PushTransferActivity reads: the trigger id, the title as ARG1,
        // the message type as ARG2 and the main action as the URI.
        Intent intent = new Intent( context, PushTransferActivity.class );
        Bundle bundle = new Bundle();
        bundle.putString(Intents.EXTRA_ID, triggerId );
        bundle.putString(Intents.EXTRA_ARG1, body.getTitle());
        bundle.putInt(Intents.EXTRA_ARG2, body.getMessageType() );
        bundle.putString( Intents.EXTRA_URI, body.getActionMain() );
        intent.putExtras( bundle );
        // The request code is the notification id (the message type), so each shown notification
        // has its own PendingIntent and keeps its own extras. API 19 cancels and recreates a
        // matching one instead of updating it.
        return PendingIntent.getActivity(context, body.getMessageType(), intent, (Build.VERSION.SDK_INT==19 ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT) | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Defaults used when no configured resource set exists: the SDK's small icon and, on API 26
     * and above, a "_push" channel of default importance. Other NotifyResources fields are left as
     * NotifyResources initialises them.
     */
    public static NotifyResources generateNotifyResources() {
        NotifyResources notifyResources = new NotifyResources();
        notifyResources.smallIconResId = drawable.push_small_icon;

        if (Build.VERSION.SDK_INT >= 26) {
            notifyResources.channelID = "_push";

            // The channel object is only stored here; nothing in this method registers it with
            // NotificationManager.
            NotificationChannel notificationChannel = new NotificationChannel(notifyResources.channelID,
                    "PUSH reminder", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription( "Prompt for updated" );
            notifyResources.notificationChannel = notificationChannel;
        }

        return notifyResources;
    }
}
