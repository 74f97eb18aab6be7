/*
 * Builds an update notification from a custom layout that adds a large image to the title, text
 * and icon used by SimpleNotification. The same RemoteViews serves as both the collapsed and the
 * expanded view. On Android O and later it posts on the "nox" channel, which
 * NotificationHelper2.show creates before building.
 */
package nox.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.miralor.R;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import org.obvabex.common.impl.BaseXalContext;

@SuppressLint("LongLogTag")
public class BigPictureNotification extends SimpleNotification {

    public final Bitmap bigPicture;

    public BigPictureNotification(long showId, Bitmap bitmap, Bitmap bigPicture) {
        super(showId, bitmap);
        this.bigPicture = bigPicture;
    }

    @Override
    public Notification build(Context appContext, NoxInfo info) {
        RemoteViews remoteView = new RemoteViews(appContext.getPackageName(),
                R.layout.nox_notification_big_picture);
        remoteView.setTextViewText(R.id.app_update_notification_title, info.notification_title);
        remoteView.setTextViewText(R.id.app_update_notification_content, info.notification_text);

        // loadIcon is inherited: the bitmap given at construction wins, otherwise the installed
        // app's icon is used.
        Bitmap icon = loadIcon(appContext, info.package_name);
        if (icon != null) {
            remoteView.setImageViewBitmap(R.id.app_update_notification_icon, icon);
        }

        Bitmap largeBitmap = bigPicture;
        if (largeBitmap != null) {
            remoteView.setImageViewBitmap(R.id.app_update_notification_large_image, largeBitmap);
        }

        Notification notification;
        int smallIcon = NoxCore.getInstance().getConfig().getNotificationIconRes();
        // 0 means the config set no icon, so the host app's icon is used; Android needs a small
        // icon to post a notification.
        if (smallIcon == 0) {
            smallIcon = BaseXalContext.getAppIconResId();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new NotificationCompat.Builder(appContext, "nox").setAutoCancel(true)
                    .setContent(remoteView)
                    .setSmallIcon(smallIcon)
                    .setCustomBigContentView(remoteView)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(appContext).setAutoCancel(true)
                    .setContent(remoteView)
                    .setSmallIcon(smallIcon)
                    .setCustomBigContentView(remoteView)
                    .build();
        }

        // bigContentView is also set directly; that field exists only from Jelly Bean on, hence
        // the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = remoteView;
        }

        return  notification;
    }




}
