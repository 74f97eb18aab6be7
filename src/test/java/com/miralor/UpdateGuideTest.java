package com.miralor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.provider.Settings;

import com.miralor.data.NoxInfo;
import com.sylatec.library.SylaTecInitProvider;

import nox.update.GuideDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The automatic update through the real path: the cloud stand-in serves the host's update record, the SDK's file sync
 * stores it and broadcasts it to Nox, which notifies. The install without leave to install from unknown sources:
 * a tap on the update notification downloads
 * the APK, then opens the unknown-sources setting and the guide over it instead of the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGuideTest {

    @Test
    public void tapWithoutLeaveToInstallOpensTheSettingAndTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File record = UpdateStandIn.serve(app, 103, NoxInfo.FLAG_NOTIFICATION, null);
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        Notification n = UpdateStandIn.awaitNotification(app, 1110);
        record.delete();
        n.contentIntent.send();
        assertNotNull(UpdateStandIn.awaitActivity(app, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        Intent guide = UpdateStandIn.awaitActivity(app, GuideDialogActivity.class.getName());
        assertNotNull(guide);
        Robolectric.buildActivity(GuideDialogActivity.class, guide).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(UpdateStandIn.awaitActivity(app, Intent.ACTION_VIEW));
    }
}
