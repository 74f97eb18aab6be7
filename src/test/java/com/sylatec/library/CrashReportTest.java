/*
 * Tests crash capture and upload with the hera crash store and the zalronor upload classes against
 * the shared StandInServer. One test starts the SDK, throws from a new thread, and clicks through
 * HeraCrashUploadActivity's two dialogs until a "hera:" line arrives. The others build UploadBean
 * and CrashStore by hand to check a failed upload kept as a zip, a declined privacy dialog and a
 * filtered report entry. Waiting and line lookup come from RegistrationTest's await and received
 * helpers.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.sylatec.library.util.Configurations;
import com.sylatec.stubs.StandInServer;

import hera.crashstore.CrashDirectories;
import hera.crashstore.CrashFileManager;
import hera.crashstore.CrashPrefs;
import hera.crashstore.CrashReport;
import hera.crashstore.CrashStore;
import org.zalronor.crash.HeraStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.zalronor.crash.upload.CrashUploader;
import org.zalronor.crash.upload.HeraCrashUploadActivity;
import org.zalronor.crash.upload.UploadBean;

/** An uncaught exception is captured, confirmed by the player and uploaded to the stand-in crash server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsReportedAfterThePlayerAgrees() throws Exception {
        StandInServer server = StandInServer.shared();
        // Lines from earlier tests are cleared so the "hera:" match comes from this crash.
        server.received.clear();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        // Draining the looper lets the start's posted work run before the crash is thrown.
        ShadowLooper.idleMainLooper();

        Thread game = new Thread(() -> {
            throw new IllegalStateException("boss fight lost its texture");
        }, "game-thread");
        game.start();
        // join waits until the uncaught exception has been handled, so the started confirm
        // activity is already recorded below.
        game.join();

        Intent confirm = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(HeraCrashUploadActivity.class, confirm).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two positive clicks in turn; the looper has to run so the second dialog is shown before
        // it is clicked.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RegistrationTest.await(() -> RegistrationTest.received(server, "hera:") != null);
        String report = RegistrationTest.received(server, "hera:");
        System.out.println("Crash report: " + report);
        assertNotNull(report);
        assertTrue(report.contains("boss fight lost its texture"));
    }

    @Test
    public void refusedUploadIsKeptAndSentAtTheNextTry() throws Exception {
        StandInServer server = StandInServer.shared();
        server.received.clear();
        Application app = RuntimeEnvironment.getApplication();
        UploadBean bean = new UploadBean();
        bean.crashTag = "com.sylatec.library_normal";
        // Pointing at /nowhere instead of /report makes this upload fail.
        bean.serverUrl = Configurations.get("HERA_URL").replace("/report", "/nowhere");
        bean.crashStore = new CrashStore(CrashDirectories.createTimestampDir(app), new IllegalStateException("save lost"));
        bean.crashStore.getMemoryStore().putValue("STACK_TRACE", "java.lang.IllegalStateException: save lost");

        assertFalse(new CrashUploader(app, bean).upload());
        // The failed upload leaves one zip behind.
        assertEquals(1, CrashFileManager.listZipFiles(app).size());

        bean.serverUrl = Configurations.get("HERA_URL");
        // With no crash store the uploader sends the kept zip. On success the zip is deleted and
        // the server line holds its stack trace.
        bean.crashStore = null;
        assertTrue(new CrashUploader(app, bean).upload());
        assertEquals(0, CrashFileManager.listZipFiles(app).size());
        assertTrue(RegistrationTest.received(server, "hera:").contains("save lost"));
    }

    @Test
    public void declinedPrivacyUploadsNothing() throws Exception {
        StandInServer server = StandInServer.shared();
        server.received.clear();
        Application app = RuntimeEnvironment.getApplication();
        UploadBean bean = new UploadBean();
        bean.serverUrl = Configurations.get("HERA_URL");
        bean.crashStore = new CrashStore(CrashDirectories.createTimestampDir(app), new IllegalStateException("x"));
        // The bean goes in under "upload_bean", the extra the activity reads its upload from.
        Intent intent = new Intent(app, HeraCrashUploadActivity.class).putExtra("upload_bean", bean);
        HeraCrashUploadActivity activity = Robolectric.buildActivity(HeraCrashUploadActivity.class, intent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Declining finishes the activity, leaves privacy not agreed and sends nothing.
        assertTrue(activity.isFinishing());
        assertFalse(CrashPrefs.isPrivacyAgreed(app));
        assertTrue(server.received.isEmpty());
    }

    /** A file filtered out as sent before leaves a pointer to that report in the crash.log. */
    @Test
    public void fileSentBeforeIsPointedToFromTheCrashLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IllegalStateException crash = new IllegalStateException("same crash again");
        CrashStore first = new CrashStore(CrashDirectories.createTimestampDir(app), crash);
        first.setFilterStrategy("shot", HeraStore.FilterStrategy.STACK);
        first.getMemoryStore().putFile("shot.png", new byte[]{1, 2, 3});
        CrashReport sent = first.buildReport(app, false);
        // Records the first report's entries as sent, under a zip named with the current time in
        // seconds.
        first.restoreEntries(app, sent.zipData, "crash_" + System.currentTimeMillis() / 1000 + ".zip");

        CrashStore second = new CrashStore(CrashDirectories.createTimestampDir(app), crash);
        second.setFilterStrategy("shot", HeraStore.FilterStrategy.STACK);
        second.getMemoryStore().putFile("shot.png", new byte[]{1, 2, 3});
        // The second crash has the same exception and the same STACK-filtered file, so its crash
        // log holds "path_shot" pointing to the earlier report.
        assertTrue(new String(second.buildReport(app, false).crashLog).contains("path_shot"));
    }
}
