/*
 * Keeps a foreground service running while the download job helper works, and stops itself once
 * the helper reports it is idle. Each start command restarts the helper's work and registers the
 * stop callback.
 */
package com.syrenor.downloadlibrary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Foreground service that keeps the process alive while the worker runs the queue.
 */
public class DownloadService extends Service {
    public static final int NOTIFICATION_ID = 2097187;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel and the ongoing notification are only set up from Android O; below it the
        // service runs without a foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel("syrenor_download", "download",
                    NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, "syrenor_download")
                    .setSmallIcon(getApplicationInfo().icon)
                    .setOngoing(true)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q the foreground service type is declared explicitly as data sync.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final DownloadJobHelper helper = DownloadJobHelper.getInstance(this);
        helper.handleJobStart();
        helper.whenIdle(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        });
        // START_NOT_STICKY: if the process is killed the system does not recreate the service; the
        // next start command runs the helper again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
