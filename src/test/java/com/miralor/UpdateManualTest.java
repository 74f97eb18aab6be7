package com.miralor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;

import com.miralor.data.NoxInfo;
import com.miralor.update.UpdateInfoStore;
import com.sylatec.library.SylaTecInitProvider;

import nox.update.UpdateDialogActivity;

import org.dorravio.library.AppUpdateHelper;
import org.dorravio.library.cache.model.PluginInfo;
import org.dorravio.library.store.CacheDatabaseManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * U2: with a newer version stored by the cloud file sync, Nox.manualCheckUpdate shows the checking
 * toast, then the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManualTest {

    @Test
    public void manualCheckShowsTheCheckingToastThenTheUpdateDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        MatrixCursor row = new MatrixCursor(new String[]{"p", "vn", "vc", "d_u", "d_m", "d_s", "m_d", "t1", "t2", "i_u",
                "b", "a", "f", "ts", "n_i_u", "n_t1", "n_t2", "a_l", "a_i", "s"});
        row.addRow(new Object[]{app.getPackageName(), "2.0", 102, "http://127.0.0.1:18190/files/u/none.apk", null, 0, null,
                "New version", "Game", null, "Better levels", null, NoxInfo.FLAG_DIALOG, System.currentTimeMillis(),
                null, null, null, "Update", null, null});
        row.moveToFirst();
        CacheDatabaseManager.INSTANCE.saveKeys(Collections.singletonList(new PluginInfo(row)));
        AppUpdateHelper.onUpdateDataReceived(app, false, 1);
        for (int i = 0; i < 100 && UpdateInfoStore.load(app, app.getPackageName()).versionCode != 102; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        Nox.manualCheckUpdate(app);
        Intent dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (UpdateDialogActivity.class.getName().equals(started.getComponent().getClassName())) {
                    dialog = started;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.nox_manual_check_sj_toast)));
        assertNotNull(dialog);
        Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
