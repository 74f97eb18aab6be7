/*
 * Checks that the SDK start uploads the device info only once. The test clears the server's log,
 * creates SylaTecInitProvider, waits for a line starting with odin, and checks the report type and
 * device fields. It then waits for the d_s_i_s preference, runs Odin.init again, and after three
 * seconds expects still one odin line.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylatec.stubs.StandInServer;

import odincore.prefs.OdinPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.odin.Odin;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start collects the device info and uploads it to the stand-in Odin server. */
@RunWith(RobolectricTestRunner.class)
public class OdinTest {

    @Test
    public void startUploadsTheDeviceInfo() throws Exception {
        StandInServer server = StandInServer.shared();
        server.received.clear();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        RegistrationTest.await(() -> RegistrationTest.received(server, "odin") != null);
        String report = RegistrationTest.received(server, "odin");
        System.out.println("Device info: " + report);
        assertTrue(report.contains("/odin/ds: type 22") && report.contains("model=robolectric") && report.contains("cpu cores="));

        // Unchanged since the upload today for this version: a second start sends nothing.
        Context app = RuntimeEnvironment.getApplication();
        // The second init only runs after d_s_i_s is stored.
        RegistrationTest.await(() -> OdinPrefs.getString(app, "d_s_i_s") != null);
        Odin.init(RuntimeEnvironment.getApplication(), OCB.class);
        Thread.sleep(3000);
        // Every odin line is counted, so a second upload would make this two.
        assertEquals(1, server.received.stream().filter(line -> line.startsWith("odin")).count());
    }
}
