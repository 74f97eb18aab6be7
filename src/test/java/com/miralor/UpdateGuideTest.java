package com.miralor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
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

/**
 * U3 without leave to install from unknown sources: a tap on the update notification downloads
 * the APK, then opens the unknown-sources setting and the guide over it instead of the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGuideTest {

    @Test
    public void tapWithoutLeaveToInstallOpensTheSettingAndTheGuide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        UpdateStandIn.offer(app, 103, NoxInfo.FLAG_NOTIFICATION, null);
        UpdateStandIn.awaitNotification(app, 1110).contentIntent.send();
        assertNotNull(UpdateStandIn.awaitActivity(app, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
        Intent guide = UpdateStandIn.awaitActivity(app, GuideDialogActivity.class.getName());
        assertNotNull(guide);
        Robolectric.buildActivity(GuideDialogActivity.class, guide).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(UpdateStandIn.awaitActivity(app, Intent.ACTION_VIEW));
    }
}
