package com.syrenor.downloadlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.privozo.DownloadInfo;
import com.sylatec.stubs.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * D1: downloads enqueued through DownloadManager run through the library's own provider and worker
 * against the stand-in file server, with their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;
    private StandInServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The singletons hold the application of the test that made them.
        DownloadManager.sInstance = null;
        DownloadJobHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
    }

    private byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File file = new File(server.dataDir, "files/d1/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    private DownloadManager.Request request(String name) {
        return new DownloadManager.Request(Uri.parse("http://127.0.0.1:18190/files/d1/" + name))
                .setDestinationInExternalPublicDir(new File(app.getFilesDir(), "dl").getPath(), name)
                .setDownloadListener(new SimpleDownloadListener() {
                    @Override
                    public void onStart(long id) {
                        events.add("start");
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
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            DownloadInfo info = manager.getTaskInfoById(id);
            if (info != null && Downloads.Impl.isStatusCompleted(info.mStatus) && !events.isEmpty()
                    && events.get(events.size() - 1).startsWith(info.mStatus == 200 ? "completed" : "failed")) {
                return info;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download " + id + " not done: " + events);
    }

    @Test
    public void enqueuedFileIsDownloadedWithCallbacks() throws Exception {
        byte[] data = serve("plain.bin", 200_000);
        long id = DownloadManager.getInstance(app).enqueue(request("plain.bin"));
        DownloadInfo info = await(id);
        assertEquals(200, info.mStatus);
        assertEquals(data.length, info.mTotalByte);
        assertArrayEquals(data, Files.readAllBytes(new File(app.getFilesDir(), "dl/plain.bin").toPath()));
        assertEquals("start", events.get(0));
        assertEquals("completed 200", events.get(events.size() - 1));
    }

    @Test
    public void missingFileFailsWithItsHttpStatusAfterTheRetries() throws Exception {
        long id = DownloadManager.getInstance(app).enqueue(request("missing.bin"));
        DownloadInfo info = await(id);
        assertEquals(404, info.mStatus);
        assertEquals("failed 404", events.get(events.size() - 1));
    }
}
