package com.sylatec.library;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sylatec.stubs.AnalyticsHandler;
import com.sylatec.stubs.StandInServer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    static StandInServer startSdk() throws Exception {
        StandInServer server = StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FileUtils.copyFile(new File(server.dataDir, AnalyticsHandler.PUBLIC_KEY_FILE),
                new File(app.getFilesDir(), AnalyticsHandler.PUBLIC_KEY_FILE));
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        return server;
    }

    static boolean await(StandInServer server, String part) throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (server.received) {
                for (String line : server.received) {
                    if (line.contains(part)) return true;
                }
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void gameEventReachesServer() throws Exception {
        StandInServer server = startSdk();
        SylaTecSDK.logMainPageShow();
        assertTrue(await(server, "alex event"));
    }
}
