/*
 * Builds a basic update notification from a RemoteViews layout holding title, text and icon.
 * BigPictureNotification extends it and reuses loadIcon. The icon comes from the bitmap given at
 * construction or, failing that, from the installed app's icon. NotificationHelper2 reads showId
 * for its show event.
 */
package nox.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.miralor.INoxNotification;
import com.miralor.R;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import nox.util.AppInfoProvider;

import org.obvabex.common.impl.BaseXalContext;

@SuppressLint("LongLogTag")
public class SimpleNotification implements INoxNotification {

    /**
     * -2 is always overwritten by the constructor.
     */
    public long showId = -2;
    public final Bitmap bitmap;

    public SimpleNotification(long showId, Bitmap bitmap) {
        this.showId = showId;
        this.bitmap = bitmap;
    }

    @Override
    public Notification build(Context appContext, NoxInfo info) {

        RemoteViews remoteView = new RemoteViews(appContext.getPackageName(), R.layout.nox_notification);
        remoteView.setTextViewText(R.id.app_update_notification_title, info.notification_title);
        remoteView.setTextViewText(R.id.app_update_notification_content, info.notification_text);

        Bitmap icon = loadIcon(appContext, info.package_name);
        // Without an icon, the layout keeps whatever its image view defines.
        if (icon != null) {
            remoteView.setImageViewBitmap(R.id.app_update_notification_icon, icon);
        }

        // app icon
        int notificationIconRes = NoxCore.getInstance().getConfig().getNotificationIconRes();
        // 0 means no icon was configured, so the host app's icon resource is used instead.
        if (notificationIconRes == 0) {
            notificationIconRes = BaseXalContext.getAppIconResId();
        }

        Notification notification;
        // From O on, notifications need a channel; "nox" is created in NotificationHelper2.show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(appContext, "nox")
                    .setAutoCancel(true)
                    .setContent(remoteView)
                    .setSmallIcon(notificationIconRes)
                    .build();

        } else {
            notification = new NotificationCompat.Builder(appContext).setAutoCancel(true)
                    .setContent(remoteView)
                    .setSmallIcon(notificationIconRes)
                    .build();
        }
        return notification;

    }

    @Override
    public long getShowId() {
        return showId;
    }

    public Bitmap loadIcon(Context appContext, String packageName) {
        // use bitmap load directly
        if (bitmap != null) {
            return bitmap;
        }

        Drawable drawableIcon = AppInfoProvider.getAppIcon(appContext, packageName);
        if (drawableIcon != null) {
            // Only a BitmapDrawable can be turned into a bitmap here; any other drawable type
            // gives null.
            if (drawableIcon instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawableIcon).getBitmap();
            }
        }
        return null;
    }

}
