/*
 * Runs two notification taps, one after the other, within one SDK start. Version 104 is served for
 * the start's file sync with a deep link, and its tap must open a view intent carrying that link.
 * Version 105, with the prefer flag, is handed over directly by offer after the market package is
 * installed. Its tap must open this app's details page through that package.
 */
package com.miralor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.miralor.data.NoxInfo;
import com.sylatec.library.SylaTecInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The update's other routes: a tap opens the record's deep link; a record preferring Play (Play installed) opens Play. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRoutesTest {

    @Test
    public void deepLinkAndPlayRoutesOpenTheirLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File record = UpdateStandIn.serve(app, 104, NoxInfo.FLAG_NOTIFICATION, "https://example.com/game");
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        try {
            // The record file is removed right after the tap, even if waiting or sending throws,
            // so later syncs do not serve it again.
            UpdateStandIn.awaitNotification(app, 1110).contentIntent.send();
        } finally {
            record.delete();
        }
        assertEquals("https://example.com/game", UpdateStandIn.awaitActivity(app, Intent.ACTION_VIEW).getDataString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // The market package must be installed before the offer so that it is present when the tap
        // is handled.
        shadowOf(app.getPackageManager()).installPackage(play);
        UpdateStandIn.offer(app, 105, NoxInfo.FLAG_NOTIFICATION | NoxInfo.FLAG_PREFER_GP, null);
        UpdateStandIn.awaitNotification(app, 1110).contentIntent.send();
        Intent market = UpdateStandIn.awaitActivity(app, Intent.ACTION_VIEW);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }
}
