/*
 * Builds update notifications. Template holds the NotificationBean, which supplies the show id and
 * an optional preset icon, and leaves build to subclasses.
 */
package com.miralor;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.miralor.core.DefaultUpdateNotificationAction;
import com.miralor.data.NoxInfo;

import nox.util.AppInfoProvider;

public interface INoxNotification {
  abstract class Template implements INoxNotification {
    public final DefaultUpdateNotificationAction.NotificationBean bean;

    public Template(DefaultUpdateNotificationAction.NotificationBean bean) {
      this.bean = bean;
    }

    @Override
    public long getShowId() {
      return bean.showId;
    }

    public final DefaultUpdateNotificationAction.NotificationBean getBean() {
      return bean;
    }

    /**
     * Prefers the bean's preset icon, then falls back to the package's installed icon if that is a
     * BitmapDrawable. Returns null for any other drawable type, or when no icon is found.
     */
    public Bitmap getAppIcon(Context ctx, String pkg) {
      Bitmap icon = bean.icon;
      if (icon != null) {
        return icon;
      }
      Drawable drawable = AppInfoProvider.getAppIcon(ctx, pkg);
      if (drawable != null && drawable instanceof BitmapDrawable) {
        return ((BitmapDrawable) drawable).getBitmap();
      }
      return null;
    }
  }

  Notification build(Context ctx, NoxInfo noxInfo);

  long getShowId();
}
