/*
 * Tests two sync rules against the server's request log and the listeners. When the client already
 * holds a version, the server sends no data; after a change, listeners get only what changed.
 * Listeners are registered before the SDK starts so they also hear the first sync, whose records
 * are then cleared.
 */
package org.dorravio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylatec.stubs.StandInServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The sync's rules: a version the client holds brings no data; listeners hear what changed. */
@RunWith(RobolectricTestRunner.class)
public class CloudRulesTest {

    @Test
    public void unchangedVersionsBringNoDataAndListenersHearOnlyChanges() throws Exception {
        List<Map<String, String>> heard = new CopyOnWriteArrayList<>();
        List<String> files = new CopyOnWriteArrayList<>();
        Cloud.registerAttributeUpdateListener((module, attributes) -> heard.add(attributes), "g_game_center");
        Cloud.registerFileUpdateListener(files::add, "rules.json");
        StandInServer server = CloudStandIn.start("g_game_center.properties", "a=1\nb=2\n", "rules.json", "{}");
        CloudStandIn.await(() -> !heard.isEmpty() && files.contains("rules.json"));
        assertEquals("2", heard.get(0).get("b"));
        heard.clear();
        files.clear();

        // Counts the cloud lines already logged, so that only the lines from the next sync are
        // inspected.
        int before = cloudLines(server).size();
        sync();
        // The unchanged sync must log at least two new cloud lines, and each must report no new
        // data.
        CloudStandIn.await(() -> cloudLines(server).size() >= before + 2);
        for (String line : cloudLines(server).subList(before, before + 2)) {
            assertTrue(line, line.endsWith("served no new data"));
        }

        CloudStandIn.put("g_game_center.properties", "a=1\nb=3\n");
        CloudStandIn.put("rules.json", "{\"r\":1}");
        sync();
        CloudStandIn.await(() -> !heard.isEmpty() && !files.isEmpty());
        // Broadcasts arrive in order, so a call for the unchanged sync would come first.
        assertEquals(Collections.singletonList(Collections.singletonMap("b", "3")), heard);
        assertEquals(Collections.singletonList("rules.json"), files);
        assertEquals("3", Cloud.getString("b", null));
    }

    /** What the cloud server received; the other servers log beside it. */
    private static List<String> cloudLines(StandInServer server) {
        List<String> lines = new CopyOnWriteArrayList<>();
        // The received list may grow while this runs, so it is copied to an array first.
        for (String line : server.received.toArray(new String[0])) {
            if (line.startsWith("cloud ")) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static void sync() {
        // Forces an update and advances the main looper 6 seconds so the sync's scheduled work
        // runs.
        Cloud.manualUpdate(true);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }
}
