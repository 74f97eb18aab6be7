/*
 * Tests that cloud data syncs on three triggers: the SDK's start, a network becoming available,
 * and the periodic android-job job. After each server-side change, the test advances the clock
 * past the sync interval, fires the trigger and waits for the new value. It also reads a synced
 * attribute from the local database to show that it is stored encoded.
 */
package org.dorravio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.sylatec.library.SylaTecSDK;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.dorravio.library.cache.model.CacheEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Cloud sync from the SDK's start, on network change and on its android-job schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.dorravio.library")
public class CloudSyncTest {

    @Test
    public void syncRunsOnStartNetworkChangeAndSchedule() throws Exception {
        CloudStandIn.start("g_game_center.properties", "level_cap=42\nevent_name=summer_fest\n", "levels.json", "{\"l\":1}");
        Application app = RuntimeEnvironment.getApplication();
        CloudStandIn.await(() -> "42".equals(Cloud.getString("level_cap", null))
                && "summer_fest".equals(SylaTecSDK.getCloudAttributeValue("event_name", "gone"))
                && "{\"l\":1}".equals(SylaTecSDK.getCloudFileContent("levels.json")));
        // Opens the SDK's database cdb read-only and looks up the row whose k is level_cap.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("cdb").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("select v from a where k=?", new String[] {"level_cap"})) {
            assertTrue(row.moveToFirst());
            // The stored v is a blob; decoding it with CacheEntry.XorCodec gives back 42.
            assertEquals("42", CacheEntry.XorCodec.decodeBytes(row.getBlob(0)));
        }

        // Network change, once the interval the server gave (10 minutes) has passed; a key the
        // server removed reads as the default.
        CloudStandIn.put("g_game_center.properties", "level_cap=50\n");
        // 11 minutes is past the 10-minute interval, so the network trigger may sync again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Calls every registered network callback, as the system would when a network comes up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // event_name is missing from the new module content, so the default gone comes back.
        CloudStandIn.await(() -> "50".equals(Cloud.getString("level_cap", null))
                && "gone".equals(SylaTecSDK.getCloudAttributeValue("event_name", "gone")));

        // The periodic job, run by android-job as its job service does.
        CloudStandIn.put("levels.json", "{\"l\":2}");
        // Takes the first job request with tag c_e_j, which must be periodic.
        JobRequest job = JobManager.instance().getAllJobRequestsForTag("c_e_j").iterator().next();
        assertTrue(job.isPeriodic());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // Runs the job directly through JobProxy.Common, then idles the looper and waits for the
        // new file content.
        new JobProxy.Common(app, new JobCat("CloudSyncTest"), job.getJobId()).executeJobRequest(job, null);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        CloudStandIn.await(() -> "{\"l\":2}".equals(SylaTecSDK.getCloudFileContent("levels.json")));
    }
}
