package com.miralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.miralor.data.NoxInfo;
import com.miralor.update.UpdateInfo;
import com.sylatec.library.SylaTecInitProvider;

import nox.frequency.DialogThrottle;
import nox.install2.CachedImageLoader;
import nox.update.UpdateDialogActivity;

import org.bridevo.sharedpref.SharedPref;

import org.junit.Test;
import org.obvabex.common.impl.RegistrationHelper;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The update's dialog route: a record with the dialog flag opens the update dialog when the main activity
 * starts, not within an hour of the first use, then not again within 4 h of a shown dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void dialogFlagShowsTheDialogWithinItsThrottle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File record = UpdateStandIn.serve(app, 106, NoxInfo.FLAG_DIALOG | NoxInfo.FLAG_DIALOG_OUTSIDE, null);
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        try {
            Nox.onMainActivityStart();
            assertNull(UpdateStandIn.awaitActivity(app, UpdateDialogActivity.class.getName()));
            // The rules read the wall clock: the first use and the last shown dialog are moved back in their prefs.
            RegistrationHelper.putLong("key_first_use_a_l_time", System.currentTimeMillis() - 61 * 60_000L);
            Nox.onMainActivityStart();
            Intent dialog = UpdateStandIn.awaitActivity(app, UpdateDialogActivity.class.getName());
            assertNotNull(dialog);
            Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup();

            Nox.onMainActivityStart();
            assertNull(UpdateStandIn.awaitActivity(app, UpdateDialogActivity.class.getName()));
            NoxInfo info = Nox.getNoxInfo(app);
            SharedPref.setLong(app, DialogThrottle.PrefKeys.prefFile, DialogThrottle.PrefKeys.buildDialogTimeKey(info),
                    DialogThrottle.getLastShownTime(app, info) - 4 * 3600_000L);
            Nox.onMainActivityStart();
            assertNotNull(UpdateStandIn.awaitActivity(app, UpdateDialogActivity.class.getName()));
        } finally {
            // Later syncs serve the record again until the end.
            record.delete();
        }
    }

    /** An image asked for a view not laid out yet (size 0) is decoded at full size. */
    @Test
    public void imageOfAViewNotLaidOutIsDecodedAtFullSize() throws Exception {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 64;
        bounds.outHeight = 32;
        final int[] sample = {-1};
        Thread decode = new Thread(() -> sample[0] =
                CachedImageLoader.ImageDownloadCallback.calculateSampleOptions(bounds, 0).inSampleSize);
        decode.setDaemon(true);
        decode.start();
        decode.join(5000);
        assertFalse(decode.isAlive());
        assertEquals(1, sample[0]);
    }

    /** A copy of an update record is a new record with the same offer. */
    @Test
    public void updateRecordCopiesWithItsOffer() throws Exception {
        UpdateInfo info = new UpdateInfo("com.game", "2.0", 2, "New", 0, "md5", null, "http://127.0.0.1/a.apk",
                null, null, null, null, "text", null, null, null, null, null, 10, 1L);
        UpdateInfo copy = info.copy();
        assertNotSame(info, copy);
        assertEquals(2, copy.versionCode);
        assertEquals("http://127.0.0.1/a.apk", copy.downloadUrl);
    }
}
