/*
 * Given a download's current info, supplies the notification builder to show for it.
 */
package com.syrenor.downloadlibrary;

import com.privozo.DownloadInfo;

import org.dorralor.notificationhelper.notificationhelperlib.NotificationHelper;

public interface NotificationChangeListener {
    NotificationHelper.Builder onChanged(DownloadInfo info) ;
}
