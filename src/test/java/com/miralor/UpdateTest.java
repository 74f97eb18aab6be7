package com.miralor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.miralor.data.NoxInfo;

import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.stubs.StandInServer;

import org.dorravio.library.AppUpdateHelper;
import org.galsatia.ZeusRequestResult;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.obvabex.common.impl.BaseXalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * In-app update: update data served by the cloud stand-in and stored by the SDK's file sync (later tests:
 * UpdateStandIn.offer, handed over as the file sync does), shown and installed through the SDK's own start.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {
    private Application app;
    private StandInServer server;
    private File record;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its application a process: the start takes this test's one.
        BaseXalContext.initialized = false;
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        // The cloud stand-in's record for the first test: the start's file sync (once a process) hands it to Nox.
        record = UpdateStandIn.serve(app, 101, NoxInfo.FLAG_NOTIFICATION, null);
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
    }

    @After
    public void tearDown() {
        record.delete();
    }

    /**
     * Notification, update info and install in one run of the SDK (the SDK keeps its state a process): the newer version
     * served is shown as the notification on channel "nox"; the queries answer from the stored
     * record; a tap downloads the APK through the download library and opens the installer.
     */
    @Test
    public void a_newerVersionIsNotifiedQueriedAndInstalledOnTap() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Notification n = UpdateStandIn.awaitNotification(app, 1110);
        assertNotNull(n);
        assertEquals("nox", n.getChannelId());

        assertEquals(101, Nox.getNoxInfo(app).version_code);
        assertTrue(Nox.canUpdate(app));

        n.contentIntent.send();
        Intent installer = UpdateStandIn.awaitActivity(app, Intent.ACTION_VIEW);
        assertNotNull(installer);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File file = com.miralor.update.DownloadManager.getInstance(app).getDownloadFile(app.getPackageName());
        assertArrayEquals(Files.readAllBytes(new File(server.dataDir, "files/u/game-101.apk").toPath()),
                Files.readAllBytes(file.toPath()));
        assertTrue(server.received.contains("files /u/game-101.apk"));
    }

    @Test
    public void manualCheckFailingShowsTheFailureToast() throws Exception {
        Nox.manualCheckUpdate(app);
        // The cloud sync's answer: the request failed.
        AppUpdateHelper.notifyManualCheckUpdateResult(app, new ZeusRequestResult<Integer>(-1));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.nox_manual_check_sj_toast)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.app_update_manual_check_fail_toast)));
    }

    @Test
    public void noNewerVersionCannotUpdate() throws Exception {
        UpdateStandIn.offer(app, 0, NoxInfo.FLAG_NOTIFICATION | NoxInfo.FLAG_DIALOG, null);
        assertFalse(Nox.canUpdate(app));
    }
}
