package com.sylatec.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import com.sylatec.stubs.AnalyticsHandler;
import com.sylatec.stubs.StandInServer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Android creates SylaTecInitProvider from the manifest; its onCreate starts every sub-SDK and
 * broadcasts com.sylatec.initCompleted. Also the README's start command: with the stand-in servers
 * running it then starts and stops one activity and logs a few game events, printing what happened
 * and what the servers received.
 */
@RunWith(RobolectricTestRunner.class)
public class SylaTecStartTest {

    @Test
    public void providerStartsTheSdkAndBroadcastsInitCompleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stand-in servers, and the analytics server's public key where the SDK reads it.
        StandInServer server = StandInServer.shared();
        FileUtils.copyFile(new File(server.dataDir, AnalyticsHandler.PUBLIC_KEY_FILE),
                new File(app.getFilesDir(), AnalyticsHandler.PUBLIC_KEY_FILE));
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        boolean completed = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            completed |= "com.sylatec.initCompleted".equals(intent.getAction());
        }
        System.out.println("SylaTec start: initCompleted broadcast " + (completed ? "sent" : "missing"));
        assertTrue(completed);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        System.out.println("SylaTec start: foreground activity " + SylaTecInitProvider.sForegroundActivity);
        SylaTecSDK.logMainPageShow();
        activity.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        System.out.println("SylaTec start: logMainPageShow done, activities started " + SylaTecInitProvider.activityCount);
        SylaTecSDK.logLogin("player-1", "12");
        SylaTecSDK.logBuy("sword", 1, 30);
        SylaTecSDK.logCustomEvent("boss_killed", "{\"boss\":\"dragon\"}");
        AnalyticsTest.await(server, "\"name\":\"boss_killed\"");
        RegistrationTest.await(() -> RegistrationTest.received(server, "usertag:") != null && RegistrationTest.received(server, "odin") != null);
        System.out.println("SylaTec start: client id " + SylaTecSDK.getCID() + "; the stand-in servers received " + server.received.size() + " lines (above)");
    }
}
