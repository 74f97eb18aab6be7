package com.miralor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.provider.Settings;

import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.stubs.StandInServer;
import com.syrenor.downloadlibrary.DownloadJobHelper;

import org.bridevo.coreservice.CoreServiceManager;
import org.bridevo.sharedpref.SharedPref;
import org.dorravio.library.AppUpdateHelper;
import org.dorravio.library.cache.model.PluginInfo;
import org.dorravio.library.store.CacheDatabaseManager;
import org.galsatia.ZeusRequestResult;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.Hex;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.miralor.update.UpdateInfoStore;

import nox.update.PackageAddedReceiver;
import nox.update.UpdateActionReceiver;
import nox.update.UpdateDialogActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Random;

/**
 * U1–U4: update data handed over the way the cloud file sync does (stored PluginInfo rows, then
 * AppUpdateHelper.onUpdateDataReceived), shown and installed through the SDK's own start.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Process-wide state kept by the previous test's application.
        com.syrenor.downloadlibrary.DownloadManager.sInstance = null;
        DownloadJobHelper.instance = null;
        com.miralor.update.DownloadManager.instance = null;
        Nox.initialized = false;
        NoxCore.instance = new NoxCore();
        UpdateActionReceiver.registered = false;
        PackageAddedReceiver.registered = false;
        com.miralor.update.UpdateChecker.instance = null;
        BaseXalContext.initialized = false;
        SharedPref.instance = null;
        CoreServiceManager.binderCache.clear();
        CoreServiceManager.currentService = null;
        CoreServiceManager.boundService = null;
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
    }

    /**
     * U1, U4, U3 in one run of the SDK (the SDK keeps its state a process): the newer version
     * served is shown as the notification on channel "nox"; the queries answer from the stored
     * record; a tap downloads the APK through the download library and opens the installer.
     */
    @Test
    public void a_newerVersionIsNotifiedQueriedAndInstalledOnTap() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        byte[] apk = UpdateStandIn.offer(app, 101, NoxInfo.FLAG_NOTIFICATION, null);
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
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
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
