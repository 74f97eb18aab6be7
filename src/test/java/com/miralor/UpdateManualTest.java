/*
 * Checks the manual update check against a record that is stored before the check starts. The
 * provider is set up first so that the SDK is running when offer hands the record over. The toast
 * is asserted only after awaitActivity has idled the main looper.
 */
package com.miralor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.miralor.data.NoxInfo;
import com.sylatec.library.SylaTecInitProvider;

import nox.update.UpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The manual check: with a newer version stored by the cloud file sync, Nox.manualCheckUpdate shows the checking
 * toast, then the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManualTest {

    @Test
    public void manualCheckShowsTheCheckingToastThenTheUpdateDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        // offer returns only once the stored record reports version 102, or after its bounded
        // wait, so the manual check finds the newer version already stored.
        UpdateStandIn.offer(app, 102, NoxInfo.FLAG_DIALOG, null);

        Nox.manualCheckUpdate(app);
        Intent dialog = UpdateStandIn.awaitActivity(app, UpdateDialogActivity.class.getName());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.nox_manual_check_sj_toast)));
        assertNotNull(dialog);
        // Robolectric only records the started intent. Building the activity from it and running
        // setup() carries it through its lifecycle so that its dialog exists.
        Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
