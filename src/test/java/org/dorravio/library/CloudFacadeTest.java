/*
 * Tests the game-facing cloud calls on SylaTecSDK and SylatecSDKJSAPI against data that the sync
 * fetched. CloudStandIn serves one module and one file and starts the SDK. The test waits for both
 * to arrive, compares the answers of the two facades, and checks the defaults for unknown names.
 * It then changes the file and forces a sync to hear the update.
 */
package org.dorravio.library;

import static org.junit.Assert.assertEquals;

import com.sylatec.library.SylaTecSDK;
import com.sylatec.library.SylatecSDKJSAPI;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The game's cloud calls on SylaTecSDK and SylatecSDKJSAPI, fed by the sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudFacadeTest {

    @Test
    public void gameReadsWhatTheServerServedAndHearsFileUpdates() throws Exception {
        CloudStandIn.start("g_game_center.properties", "coins_per_day=7\n", "shop.json", "[1]");
        // The sync runs on other threads, so await polls until both the attribute and a file path
        // are present.
        CloudStandIn.await(() -> "7".equals(SylaTecSDK.getCloudAttributeValue("coins_per_day", "0"))
                && !SylaTecSDK.getCloudFilePath("shop.json").isEmpty());
        assertEquals("7", SylatecSDKJSAPI.getCloudAttributeValue("coins_per_day", "0"));
        assertEquals("[1]", SylaTecSDK.getCloudFileContent("shop.json"));
        assertEquals("[1]", SylatecSDKJSAPI.getCloudFileContent("shop.json"));
        // Synced files are stored by name under the app's files directory.
        assertEquals(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.json").getAbsolutePath(),
                SylaTecSDK.getCloudFilePath("shop.json"));

        // Unknown names: the given default, and "" for files.
        assertEquals("d", SylaTecSDK.getCloudAttributeValue("no_such_key", "d"));
        assertEquals("d", SylatecSDKJSAPI.getCloudAttributeValue("no_such_key", "d"));
        assertEquals("", SylatecSDKJSAPI.getCloudFileContent("no_such.json"));
        assertEquals("", SylaTecSDK.getCloudFilePath("no_such.json"));

        List<String> updated = new CopyOnWriteArrayList<>();
        SylaTecSDK.registerCloudUpdateListener(updated::add, "shop.json");
        // The listener registered above should hear shop.json once the forced update fetches the
        // new content; the looper is advanced 6 s so the update's scheduled work runs.
        CloudStandIn.put("shop.json", "[1,2]");
        Cloud.manualUpdate(true);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        CloudStandIn.await(() -> updated.contains("shop.json"));
        assertEquals("[1,2]", SylaTecSDK.getCloudFileContent("shop.json"));
    }
}
