package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylatec.library.util.Configurations;
import com.sylatec.stubs.StandInServer;

import android.content.Context;

import org.junit.Test;
import org.obvabex.common.utils.TelephonyUtil;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.obvabex.common.XalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.teltabex.xrg.TeltabexActivateConfigBuilder;
import org.teltabex.xrg.TeltabexActivateSDK;
import org.teltabex.xrg.registration.ReportManager;
import org.teltabex.xut.TeltabexUserTagSDK;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Activation and user tags at the stand-in servers, and the identity the facade gives. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** Runs the main looper's delayed work and lets the SDK's workers answer, until done or about 20 s. */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    /** The last line the server logged that starts with prefix, or null. */
    static String received(StandInServer server, String prefix) {
        String found = null;
        synchronized (server.received) {
            for (String line : server.received) {
                if (line.startsWith(prefix)) {
                    found = line;
                }
            }
        }
        return found;
    }

    static TeltabexActivateConfigBuilder builder(final String host, final String path) {
        return new TeltabexActivateConfigBuilder() {
            @Override
            public String getActivateServerHost() {
                return host;
            }

            @Override
            public String getActivateServerPath() {
                return path;
            }

            @Override
            public String getUserTagServerHost() {
                return Configurations.get("REG_USERTAG_URL");
            }
        };
    }

    @Test
    public void failedActivationIsRetriedWhenADeviceIdArrivesThenClientIdAndTagsComeFromTheServers() throws Exception {
        final StandInServer server = StandInServer.shared();
        server.received.clear();
        server.dataDir.mkdirs();
        FileWriter tags = new FileWriter(new File(server.dataDir, "usertags.properties"));
        tags.write("*=level:whale\n");
        tags.close();
        final List<Boolean> heard = new ArrayList<>();
        TeltabexActivateSDK.setTeltabexActivateListener(first -> heard.add(first));
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");

        // The start's activation goes to a path no server answers: nothing is kept, nobody is told.
        TeltabexActivateSDK.init(builder("http://127.0.0.1:18190/", "none"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ReportManager.getInstance().executor.submit(() -> { }).get();
        assertFalse(XalContext.registered());
        assertTrue(heard.isEmpty());

        // A main-activity start within a minute of the last report sends nothing.
        TeltabexActivateSDK.init(builder(Configurations.get("REG_URL"), ""));
        TeltabexActivateSDK.onMainActivityStart();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ReportManager.getInstance().executor.submit(() -> { }).get();
        assertFalse(XalContext.registered());

        // A device id becoming known retries at once, with it, and this time the server answers.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(TelephonyUtil.getSharePrefName(app), Context.MODE_PRIVATE).edit()
                .putString(TelephonyUtil.DEVICE_ID, "358240051111110").commit();
        await(() -> !heard.isEmpty() && TeltabexUserTagSDK.getAllKeyWords().containsKey("level"));

        String reg = received(server, "reg:");
        System.out.println("Registration: " + reg + "; " + received(server, "usertag:"));
        assertTrue(reg.contains("reason=device") && reg.contains("device=358240051111110"));
        String clientId = reg.substring(reg.indexOf("-> client id ") + 13).split(" ")[0];
        assertTrue(XalContext.registered());
        assertEquals(clientId, SylaTecSDK.getCID());
        assertEquals(true, heard.get(0));
        assertTrue(SylaTecSDK.isNewUser());
        assertEquals("whale", TeltabexUserTagSDK.getAllKeyWords().get("level"));
        // Outside Europe, with no choice made and not yet registered, the start agreed for the player.
        assertTrue(SylaTecSDK.isPersonalizedAdEnable());
        System.out.println("Identity: cid " + SylaTecSDK.getCID() + ", new user " + SylaTecSDK.isNewUser()
                + ", channel '" + SylaTecSDK.getChannelID() + "', app id '" + SylaTecSDK.getAppId() + "'");
    }
}
