package org.dorravio.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.stubs.StandInServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The cloud stand-in's data folder for a test, the SDK's start, and waiting for what the sync
 * does on its own threads. The SDK starts once a process, so each cloud test class runs one test.
 */
final class CloudStandIn {
    static StandInServer server() throws Exception {
        return StandInServer.shared();
    }

    /** Empties the stand-in's cloud data, then starts the SDK as Android does. */
    static StandInServer start(String... modulesAndFiles) throws Exception {
        StandInServer server = server();
        for (String dir : new String[] {"cloud/attributes", "cloud/files", "cloud/updates"}) {
            File[] old = new File(server.dataDir, dir).listFiles();
            for (File f : old == null ? new File[0] : old) f.delete();
        }
        for (int i = 0; i < modulesAndFiles.length; i += 2) put(modulesAndFiles[i], modulesAndFiles[i + 1]);
        // Robolectric's clock starts near 0; the SDK's sync times need the wall clock (Instant reads it).
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli()));
        // A normal permission of the manifest, granted at install on a device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        return server;
    }

    /** "updates/<package>.properties" is an update record, "<module>.properties" a module, other names files. */
    static void put(String name, String content) throws Exception {
        String dir = name.startsWith("updates/") ? "cloud" : name.endsWith(".properties") ? "cloud/attributes" : "cloud/files";
        Files.write(new File(new File(server().dataDir, dir), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }
}
