/*
 * Drives the download library end to end against a local file server. Files of seeded random bytes
 * are written under the server's data folder, requests are enqueued through DownloadManager or
 * EnhanceDownloadManager, and a listener records the callbacks in events. await runs the main
 * looper, which carries the library's broadcasts, until a task's status is final and its matching
 * callback has arrived. The tests cover a plain download and its repeat, Wi-Fi-only queuing, HTTP
 * failure, multi-threaded parts, m3u8 playlists, sizes above the int range, pausing and the MD5
 * check in ApolloDownloader.
 */
package com.syrenor.downloadlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.miralor.update.IDownloadListener;
import com.privozo.DownloadInfo;
import com.sylatec.stubs.StandInServer;

import org.junit.Before;
import org.neptune.ext.download.ApolloDownloader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import com.syrenor.downloadlibrary.m3u8.m3u8parser.UrlUtils;

/**
 * Downloads enqueued through DownloadManager run through the library's own provider and worker
 * against the stand-in file server, with their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;
    private StandInServer server;
    /**
     * Holds the callback names in arrival order. Consecutive progress calls fold into one entry,
     * so the whole sequence can be compared exactly.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The singletons hold the application of the test that made them.
        DownloadManager.sInstance = null;
        DownloadJobHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        // Requests are Wi-Fi only unless told otherwise.
        network(ConnectivityManager.TYPE_WIFI);
    }

    private void network(int type) {
        // Reports an active, connected network of the given type, which decides whether Wi-Fi-only
        // requests may run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // The generator is seeded with the size, so a given size always yields the same bytes. The
        // returned array is what the downloaded file is compared with.
        new Random(size).nextBytes(data);
        File file = new File(server.dataDir, "files/d1/" + name);
        // Names with a folder, such as tv/a.ts, need their parent folders created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    private DownloadManager.Request request(String path) {
        // The destination is the dl folder in the app's files directory, under the path's last
        // part; for example, tv/index.m3u8 is saved as dl/index.m3u8.
        return withoutDestination(path)
                .setDestinationInExternalPublicDir(new File(app.getFilesDir(), "dl").getPath(), new File(path).getName());
    }

    private DownloadManager.Request withoutDestination(String path) {
        // No destination is set here, so the library uses its default folder; only the recording
        // listener is attached.
        return new DownloadManager.Request(Uri.parse("http://127.0.0.1:18190/files/d1/" + path))
                .setDownloadListener(new SimpleDownloadListener() {
                    @Override
                    public void onCreate(long id) {
                        events.add("create");
                    }

                    @Override
                    public void onPending(long id) {
                        events.add("pending");
                    }

                    @Override
                    public void onStart(long id) {
                        events.add("start");
                    }

                    @Override
                    public void onProgress(DownloadInfo info) {
                        // progress is added only when the previous entry is not already progress,
                        // so any run of progress calls leaves a single entry.
                        if (!events.get(events.size() - 1).equals("progress")) {
                            events.add("progress");
                        }
                    }

                    @Override
                    public void onCompleted(DownloadInfo info) {
                        events.add("completed " + info.mStatus);
                    }

                    @Override
                    public void onFailed(DownloadInfo info) {
                        events.add("failed " + info.mStatus);
                    }
                });
    }

    /** Runs the main looper (the broadcasts) until the task is done, successfully or not. */
    private DownloadInfo await(long id) throws InterruptedException {
        DownloadManager manager = DownloadManager.getInstance(app);
        // Tries up to 300 rounds of a looper run plus a 50 ms sleep, about 15 s, then fails with
        // the events recorded so far.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            DownloadInfo info = manager.getTaskInfoById(id);
            // Status alone is not enough. The loop also waits until the last callback is completed
            // for status 200, or failed for any other status, so assertions on events see the
            // final callback.
            if (info != null && Downloads.Impl.isStatusCompleted(info.mStatus) && !events.isEmpty()
                    && events.get(events.size() - 1).startsWith(info.mStatus == 200 ? "completed" : "failed")) {
                return info;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download " + id + " not done: " + events);
    }

    @Test
    public void startedFileIsDownloadedWithCallbacksOnce() throws Exception {
        byte[] data = serve("plain.bin", 200_000);
        String url = "http://127.0.0.1:18190/files/d1/plain.bin";
        File target = new File(app.getFilesDir(), "dl/plain.bin");
        EnhanceDownloadManager enhance = new EnhanceDownloadManager(app);
        enhance.startDownload(request("plain.bin"), url, target.getPath());
        // startDownload returns no id, so the task is looked up by its URL.
        DownloadInfo info = await(DownloadManager.getInstance(app).getTaskInfoByUrl(url).get(0).mId);
        assertEquals(200, info.mStatus);
        assertEquals(data.length, info.mTotalByte);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // There is one entry per stage: create, pending, start, the folded progress, then
        // completed with status 200.
        assertEquals(Arrays.asList("create", "pending", "start", "progress", "completed 200"), events);
        // Done with its file on disk: a second start neither queues nor fetches it again.
        enhance.startDownload(request("plain.bin"), url, target.getPath());
        // Gives a second task, if one were queued, time to appear before tasks and server fetches
        // are counted.
        Thread.sleep(300);
        assertEquals(1, DownloadManager.getInstance(app).getTaskInfoByUrl(url).size());
        // The server logs each fetch as files followed by the path, so a single such line means
        // the file was fetched once.
        assertEquals(1, Collections.frequency(server.received, "files /d1/plain.bin"));
    }

    @Test
    public void wifiOnlyTaskWaitsOnMobileDataAndRunsOnWifi() throws Exception {
        byte[] data = serve("wifi.bin", 50_000);
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadManager manager = DownloadManager.getInstance(app);
        // The request allows Wi-Fi only, while the network is mobile.
        long id = manager.enqueue(request("wifi.bin").setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI));
        // Waits up to 100 × 50 ms for STATUS_QUEUED_FOR_WIFI, then a further 300 ms to check that
        // the task stays there without contacting the server.
        for (int i = 0; i < 100 && manager.getTaskInfoById(id).mStatus != Downloads.Impl.STATUS_QUEUED_FOR_WIFI; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertEquals(Downloads.Impl.STATUS_QUEUED_FOR_WIFI, manager.getTaskInfoById(id).mStatus);
        assertFalse(server.received.contains("files /d1/wifi.bin"));
        network(ConnectivityManager.TYPE_WIFI);
        // The connectivity broadcast prompts the waiting task to run now that Wi-Fi is reported.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(200, await(id).mStatus);
        assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "dl/wifi.bin").toPath()));
    }

    @Test
    public void missingFileFailsWithItsHttpStatusAfterTheRetries() throws Exception {
        // Nothing is served under missing.bin, so the server answers 404 and the task ends with
        // that HTTP status as its own.
        long id = DownloadManager.getInstance(app).enqueue(request("missing.bin"));
        DownloadInfo info = await(id);
        assertEquals(404, info.mStatus);
        assertEquals("failed 404", events.get(events.size() - 1));
    }

    @Test
    public void partsInThreadsMakeTheWholeFile() throws Exception {
        byte[] data = serve("parts.bin", 300_001);
        // setThreadNum(3) splits the file into ranged requests.
        long id = DownloadManager.getInstance(app).enqueue(request("parts.bin").setThreadNum(3));
        assertEquals(200, await(id).mStatus);
        assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "dl/parts.bin").toPath()));
        // 300001 bytes over three threads gives 100000-byte parts. The last part starts at 200000
        // and runs to the final byte index, 300000, so it takes the extra byte.
        assertTrue(server.received.contains("files /d1/parts.bin bytes=200000-300000"));
    }

    @Test
    public void m3u8SegmentsAreFetchedAndThePlaylistPointsAtThem() throws Exception {
        byte[] first = serve("tv/a.ts", 5000);
        byte[] second = serve("tv/b.ts", 7000);
        File list = new File(server.dataDir, "files/d1/tv/index.m3u8");
        // A two-segment playlist whose segment names are relative to the playlist's folder.
        Files.write(list.toPath(), "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:9.5,\na.ts\n#EXTINF:4.0,\nb.ts\n#EXT-X-ENDLIST\n"
                .getBytes("UTF-8"));
        long id = DownloadManager.getInstance(app).enqueue(request("tv/index.m3u8"));
        DownloadInfo info = await(id);
        assertEquals(200, info.mStatus);
        // Segments are saved beside the saved playlist and named by their position: 0 and 1.
        File folder = new File(info.mFileName).getParentFile();
        assertArrayEquals(first, Files.readAllBytes(new File(folder, "0").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(folder, "1").toPath()));
        // The saved playlist keeps every tag and duration but points at the local segment names,
        // and it ends without a final newline.
        assertEquals("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:9.5,\n0\n#EXTINF:4.0,\n1\n#EXT-X-ENDLIST",
                new String(Files.readAllBytes(new File(info.mFileName).toPath()), "UTF-8"));
    }

    /** Playlists saved to the default folder keep their segments apart. */
    @Test
    public void playlistsInTheDefaultFolderKeepTheirOwnSegments() throws Exception {
        byte[] first = serve("tv/a.ts", 5000);
        serve("tv/c.ts", 3000);
        Files.write(new File(server.dataDir, "files/d1/tv/one.m3u8").toPath(),
                "#EXTM3U\n#EXTINF:9.5,\na.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8"));
        Files.write(new File(server.dataDir, "files/d1/tv/two.m3u8").toPath(),
                "#EXTM3U\n#EXTINF:4.0,\nc.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8"));
        DownloadManager manager = DownloadManager.getInstance(app);
        // Both playlists use withoutDestination, so both land in the default folder. The first is
        // awaited before the second is enqueued.
        DownloadInfo one = await(manager.enqueue(withoutDestination("tv/one.m3u8")));
        assertEquals(200, await(manager.enqueue(withoutDestination("tv/two.m3u8"))).mStatus);
        // After the second playlist is done, the first's segment 0 still holds a.ts rather than
        // c.ts, so the two playlists did not share a folder.
        assertArrayEquals(first, Files.readAllBytes(new File(new File(one.mFileName).getParentFile(), "0").toPath()));
    }

    /** A download over 2 GiB is listed with its whole size. */
    @Test
    public void downloadOverTwoGibibytesKeepsItsSize() {
        DownloadManager manager = DownloadManager.getInstance(app);
        ContentValues values = new ContentValues();
        values.put("uri", "http://127.0.0.1:18190/files/d1/big.bin");
        values.put("status", Downloads.Impl.STATUS_SUCCESS);
        // 5L << 30 is 5368709120 bytes, past Integer.MAX_VALUE. The row is inserted straight into
        // the provider at the manager's base URI.
        values.put("total_bytes", 5L << 30);
        values.put("current_bytes", 5L << 30);
        long id = ContentUris.parseId(app.getContentResolver().insert(manager.mBaseUri, values));
        // Both sizes must come back as the full long value.
        assertEquals(5L << 30, manager.getTaskInfoById(id).mTotalByte);
        assertEquals(5L << 30, manager.getTaskInfoById(id).mCurrentByte);
    }

    @Test
    public void pausedTaskWaitsAndResumesToTheWholeFile() throws Exception {
        byte[] data = serve("paused.bin", 100_000);
        DownloadManager manager = DownloadManager.getInstance(app);
        DownloadManager.Request request = request("paused.bin");
        // The task is paused before the worker (marked busy) can take it; the job service's run
        // then leaves it waiting.
        DownloadJobHelper worker = DownloadJobHelper.getInstance(app);
        worker.running = true;
        long id = manager.enqueue(request);
        manager.pauseDownload(id);
        // The busy mark is cleared only after the pause, so the job start below is the first run
        // to see the task.
        worker.running = false;
        // The job start leaves the paused task waiting: its status stays 190 and no request
        // reaches the server.
        worker.handleJobStart();
        Thread.sleep(300);
        assertEquals(190, manager.getTaskInfoById(id).mStatus);
        assertFalse(server.received.contains("files /d1/paused.bin"));
        // Resuming lets the task run to status 200 with the complete file.
        manager.resumeDownload(id);
        assertEquals(200, await(id).mStatus);
        assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "dl/paused.bin").toPath()));
    }

    @Test
    public void apkFailingItsMd5IsDeletedAndReportedFailed() throws Exception {
        serve("game.apk", 20_000);
        ApolloDownloader downloader = new ApolloDownloader();
        final List<Long> failed = new ArrayList<>();
        // Only onFailed is overridden; it records the id of each failed download.
        downloader.addReporter(new IDownloadListener.SimpleDownloadListener() {
            @Override
            public void onFailed(long id, String reason) {
                failed.add(id);
            }
        });
        // The expected MD5 is the fifth argument; the test expects the check against the
        // downloaded bytes to fail.
        long id = downloader.enqueue(app, "http://127.0.0.1:18190/files/d1/game.apk", "game.apk", null,
                "00000000000000000000000000000000", false, false);
        // Waits up to 100 × 50 ms for the failure report, running the main looper each round.
        for (int i = 0; i < 100 && failed.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(Long.valueOf(id), failed.get(0));
        assertEquals(ApolloDownloader.STATUS_FAILED, downloader.queryDownloadStatus(app, id));
        assertFalse(downloader.isDownloaded(app, id));
        // A failed check leaves no local file behind.
        assertFalse(downloader.queryDownloadLocalFile(app, id).exists());
    }

    /** With no download at all, clearing every notification does nothing and throws nothing. */
    @Test
    public void cancellingAllNotificationsWithNoVisibleDownloadDoesNotThrow() {
        // The test passes only if no exception is thrown; there is nothing else to assert.
        DownloadManager.getInstance(app).cancelAllNotification();
    }

    /** A segment of a playlist whose folder ends in a slash is fetched from that folder. */
    @Test
    public void segmentNameResolvesInsideAPlaylistFolderEndingInSlash() {
        // The relative name is appended to the folder as it stands, with no extra slash.
        assertEquals("http://127.0.0.1:18190/files/d1/tv/a.ts",
                UrlUtils.resolveUrl("http://127.0.0.1:18190/files/d1/tv/", "a.ts"));
    }
}
