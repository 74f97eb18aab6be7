/*
 * Hooks the automatic update UI to two in-app broadcasts. When the main activity starts, NoxCore
 * is asked for an update shown as a dialog. When this app's own package finishes downloading,
 * NoxCore is asked twice, first with a notification action and then with a dialog action, both
 * tagged with the source DownloadManager recorded. Each call to init registers two more receivers,
 * and nothing here unregisters them.
 */
package com.miralor.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.miralor.NoxConfig;
import com.miralor.core.DefaultUpdateNotificationAction;
import com.miralor.core.DialogUpdateAction;
import com.miralor.core.NoxCore;

/**
 * Starts the automatic update UI: the dialog when the main activity starts, and the notification
 * or dialog once this app's APK has been downloaded.
 */
public class UpdateInitializer {

    public static void init(Context context) {
        // The application context is used because the receivers live as long as the process.
        final Context appContext = context.getApplicationContext();
        final String pkg = appContext.getPackageName();
        // RECEIVER_NOT_EXPORTED lets only broadcasts from within this app reach the receiver.
        ContextCompat.registerReceiver(appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                NoxCore.getInstance().tryDoUpdate(appContext, pkg, new DialogUpdateAction(appContext, "auto"));
            }
        }, new IntentFilter(NoxConfig.ACTION_MAINACTIVITY_START), ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The source recorded for this package's download tags both actions below.
                String source = DownloadManager.getInstance(appContext).getSource(pkg);
                NoxCore core = NoxCore.getInstance();
                // Both actions go to tryDoUpdate one after the other, the notification first.
                core.tryDoUpdate(appContext, pkg, new DefaultUpdateNotificationAction(appContext, source));
                core.tryDoUpdate(appContext, pkg, new DialogUpdateAction(appContext, source));
            }
        }, new IntentFilter(NeptuneDownloader.ACTION_DOWNLOAD_SUCCESS(pkg)), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
