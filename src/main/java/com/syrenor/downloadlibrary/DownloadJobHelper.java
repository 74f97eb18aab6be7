/*
 * Runs the download tasks stored in the Downloads provider on one background worker thread.
 * handleJobStart starts the worker, or flags a rescan if it is already running. Each round,
 * runQueue purges rows marked deleted, then downloads the lowest-id queued, unpaused task allowed
 * on the active network; rows skipped before it are parked in a waiting status. download picks a
 * path and then fetches the file one of three ways: as one stream resumed from current_bytes, as
 * byte ranges over several threads, or as an m3u8 playlist segment by segment. Progress, pause and
 * end states go to the row and are broadcast with the task id.
 */
package com.syrenor.downloadlibrary;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.syrenor.downloadlibrary.m3u8.M3U8Utils;
import com.syrenor.downloadlibrary.m3u8.m3u8parser.M3u8Manager;
import com.syrenor.downloadlibrary.m3u8.m3u8parser.M3u8Segment;
import com.syrenor.downloadlibrary.m3u8.m3u8parser.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

/**
 * The download worker: one thread that runs the queued tasks of the provider one after another
 * (those whose allowed network types take in the active network), resuming from the bytes already on disk (in ranges over download_thread_num threads, or segment by
 * segment for an m3u8 playlist), and removes the tasks marked deleted. Its state goes to
 * the provider and, as broadcasts, to {@link DownloadCallbackReceiver}.
 */
public class DownloadJobHelper {
    /**
     * Process-wide instance, created lazily by getInstance.
     */
    public static DownloadJobHelper instance;

    public final Context context;
    public final ContentResolver resolver;
    public final Uri baseUri;
    /**
     * running and rescan are only touched while holding this object's monitor. running is true
     * while the worker thread lives; rescan asks it for one more pass over the queue before it
     * ends.
     */
    public boolean running;
    public boolean rescan;
    /**
     * Created and registered on the first task found waiting for a network; each connectivity
     * change then calls handleJobStart.
     */
    public BroadcastReceiver networkReceiver;

    public DownloadJobHelper(Context context) {
        // The application context is used because the instance outlives any activity.
        this.context = context.getApplicationContext();
        resolver = this.context.getContentResolver();
        baseUri = Downloads.Impl.getContentUri(this.context);
    }

    public static synchronized DownloadJobHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadJobHelper(context);
        }
        return instance;
    }

    /**
     * Starts the worker thread unless it runs; a running worker looks at the queue again.
     */
    public synchronized void handleJobStart() {
        // A request that arrives while the worker runs does not start a second thread; the flag
        // makes runQueue look again instead of stopping.
        if (running) {
            rescan = true;
            return;
        }
        // Set before the thread starts, so a call right after this one sees the worker as running.
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        }, "syrenor-download").start();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Runs done on a thread of its own once the worker has run the queue. */
    public void whenIdle(final Runnable done) {
        // Polls once a second; an interrupt ends the wait early, and done still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                done.run();
            }
        }).start();
    }

    private void runQueue() {
        while (true) {
            // Rows marked deleted are purged each round before the next task is chosen.
            removeDeleted();
            long id = -1;
            // Candidates are rows that are not deleted, have control 0 and have one of the listed
            // statuses; ascending _id makes the oldest task go first.
            Cursor c = resolver.query(baseUri, new String[]{"_id", "allowed_network_types", "status"},
                    "deleted != '1' AND control = 0 AND status IN (190, 192, 194, 195, 196)", null, "_id ASC");
            if (c != null) {
                // The network is read once per round, so every row in one pass is judged against
                // the same network.
                int network = network();
                while (id < 0 && c.moveToNext()) {
                    // allowed_network_types is a mask of Request.NETWORK_* bits. For example, a
                    // mask holding only the Wi-Fi bit while on a mobile network gives 0, so that
                    // task waits.
                    if ((c.getInt(1) & network) != 0) {
                        id = c.getLong(0);
                    } else {
                        // Only rows before the first runnable one are visited. Each is parked as
                        // waiting for a network when none is connected, or as queued for Wi-Fi
                        // otherwise.
                        waitForNetwork(c.getLong(0), c.getInt(2), network == 0
                                ? Downloads.Impl.STATUS_WAITING_FOR_NETWORK : Downloads.Impl.STATUS_QUEUED_FOR_WIFI);
                    }
                }
                c.close();
            }
            if (id >= 0) {
                // download returns when the task ends, pauses, fails or is deleted; the loop then
                // chooses again.
                download(id);
                continue;
            }
            // The rescan check and the clearing of running happen under one lock, so a concurrent
            // handleJobStart is never lost: it either sees running and sets rescan, or sees false
            // and starts a new worker.
            synchronized (this) {
                if (!rescan) {
                    running = false;
                    return;
                }
                rescan = false;
            }
        }
    }

    /** The Request.NETWORK_* bit of the active network, 0 without a connected one. */
    private int network() {
        // Any connected type other than mobile, such as Ethernet, counts as Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE
                ? DownloadManager.Request.NETWORK_MOBILE : DownloadManager.Request.NETWORK_WIFI;
    }

    /**
     * A task its allowed network types keep off the current network waits in status; a change of
     * network looks at the queue again.
     */
    private void waitForNetwork(long id, int current, int status) {
        synchronized (this) {
            // Created and registered at most once, under the lock, however many tasks wait.
            if (networkReceiver == null) {
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        handleJobStart();
                    }
                };
                ContextCompat.registerReceiver(context, networkReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }
        // The status is only written and broadcast when it changes, so a task that waits for
        // several rounds sends one WAITING broadcast.
        if (current != status) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            resolver.update(ContentUris.withAppendedId(baseUri, id), values, null, null);
            broadcast(Constants.ACTION_WAITING, id);
        }
    }

    private void removeDeleted() {
        Cursor c = resolver.query(baseUri, new String[]{"_id", "_data", "is_move_file"}, "deleted = '1'", null, null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            long id = c.getLong(0);
            // The file is removed only when is_move_file is set and a path is stored; otherwise it
            // stays on disk.
            if (c.getInt(2) != 0 && !TextUtils.isEmpty(c.getString(1))) {
                new File(c.getString(1)).delete();
            }
            new NotificationHelper(context).cancelNotification(id);
            // The task's notification is cancelled and its row dropped before listeners hear of
            // the cancel.
            resolver.delete(ContentUris.withAppendedId(baseUri, id), null, null);
            broadcast(Constants.ACTION_DOWNLOAD_CANCEL, id);
        }
        c.close();
    }

    private void download(long id) {
        Uri item = ContentUris.withAppendedId(baseUri, id);
        // If the row has vanished since the queue query, this attempt simply ends.
        Cursor c = resolver.query(item, null, null, null, null);
        if (c == null) {
            return;
        }
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        String url = c.getString(c.getColumnIndex("uri"));
        String path = c.getString(c.getColumnIndex("_data"));
        String title = c.getString(c.getColumnIndex("title"));
        String userAgent = c.getString(c.getColumnIndex("useragent"));
        String referer = c.getString(c.getColumnIndex("referer"));
        String headers = c.getString(c.getColumnIndex("headers"));
        long current = c.getLong(c.getColumnIndex("current_bytes"));
        int failed = c.getInt(c.getColumnIndex("numfailed"));
        int threads = c.getInt(c.getColumnIndex("download_thread_num"));
        String threadsMsg = c.getString(c.getColumnIndex("threads_msg"));
        String mimeType = c.getString(c.getColumnIndex("mimetype"));
        String remark = c.getString(c.getColumnIndex("remark"));
        c.close();

        ContentValues values = new ContentValues();
        // With no stored path, a name is built from the title, or else from the URL's last
        // segment. getName strips folder parts, and "." or ".." are rejected. For example, the
        // title "a/b.zip" gives b.zip, and no usable name gives download-<id>.
        if (TextUtils.isEmpty(path)) {
            String name = !TextUtils.isEmpty(title) ? title : Uri.parse(url).getLastPathSegment();
            if (name != null) {
                name = new File(name).getName();
                if (".".equals(name) || "..".equals(name)) {
                    name = null;
                }
            }
            // Falls back to internal storage when getExternalFilesDir returns null.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            dir = dir != null ? dir : context.getFilesDir();
            // A playlist gets a folder of its own, as its segments are named by their number.
            if (M3U8Utils.Companion.isM3U8Type(mimeType, name) || UrlUtils.isM3u8Url(url)) {
                dir = new File(dir, "m3u8-" + id);
            }
            path = new File(dir, TextUtils.isEmpty(name) ? "download-" + id : name).getAbsolutePath();
            // The chosen path is saved together with the running status below, so a retry reuses
            // it.
            values.put("_data", path);
        }
        File file = new File(path);
        // Resumes only when the file holds exactly the recorded byte count. For example,
        // current_bytes 500 with a 300-byte file starts again from 0.
        if (!file.exists() || file.length() != current) {
            current = 0;
        }
        broadcast(Constants.ACTION_DOWNLOAD_PENDING, id);
        values.put("status", Downloads.Impl.STATUS_RUNNING);
        resolver.update(item, values, null, null);
        broadcast(Constants.ACTION_DOWNLOAD_START, id);

        HttpURLConnection conn = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            String[] request = {userAgent, referer, headers};
            // The m3u8 test is repeated now that the full path is known.
            if (M3U8Utils.Companion.isM3U8Type(mimeType, path) || UrlUtils.isM3u8Url(url)) {
                downloadM3u8(item, id, url, file, request, remark, failed);
                return;
            }
            // When current is above 0, this first request asks for a Range starting at current.
            conn = open(url, current, -1, request);
            int code = conn.getResponseCode();
            long length = conn.getContentLengthLong();
            // Parallel ranges need a 200 answer with a known length, Accept-Ranges: bytes and more
            // than one thread. A 206 answer to a resume continues as one stream.
            if (threads > 1 && code == HttpURLConnection.HTTP_OK && length > 0
                    && "bytes".equals(conn.getHeaderField("Accept-Ranges"))) {
                // This probe connection is closed; each part opens its own.
                conn.disconnect();
                downloadParts(item, id, url, file, length, threads, threadsMsg, request, failed);
                return;
            }
            // Any answer but 206 carries the whole file, so writing restarts at 0 and the stream
            // below overwrites the file instead of appending.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                current = 0;
            }
            if (code / 100 != 2) {
                // A 4xx or 5xx code is stored as the status itself; any other non-2xx code, such
                // as 304, becomes STATUS_HTTP_DATA_ERROR.
                finish(id, code >= 400 && code < 600 ? code : Downloads.Impl.STATUS_HTTP_DATA_ERROR,
                        "http " + code, failed);
                return;
            }
            // Content-Length covers only this answer, so the bytes already kept are added; an
            // unknown length gives -1. For example, 400 kept plus 600 sent gives 1000.
            long total = length < 0 ? -1 : current + length;
            values = new ContentValues();
            values.put("total_bytes", total);
            values.put("mimetype", conn.getContentType());
            resolver.update(item, values, null, null);
            long lastTime = 0;
            long lastBytes = current;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, current > 0)) {
                byte[] buf = new byte[Constants.BUFFER_SIZE];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    // Progress is written and broadcast, and pause or delete checked, only once
                    // both MIN_PROGRESS_STEP bytes and MIN_PROGRESS_TIME ms have passed since the
                    // last write.
                    if (current - lastBytes >= Constants.MIN_PROGRESS_STEP && now - lastTime >= Constants.MIN_PROGRESS_TIME) {
                        lastBytes = current;
                        lastTime = now;
                        values = new ContentValues();
                        values.put("current_bytes", current);
                        values.put("lastmod", now);
                        resolver.update(item, values, null, null);
                        broadcast(Constants.ACTION_DOWNLOAD_PROGRESS_CHANGED, id);
                        // On pause or delete the streams close and the method returns without
                        // success; finally disconnects.
                        if (stopped(item, id, current)) {
                            return;
                        }
                    }
                }
            }
            succeed(item, id, current);
        } catch (Exception e) {
            values = new ContentValues();
            values.put("current_bytes", file.length());
            resolver.update(item, values, null, null);
            finish(id, Downloads.Impl.STATUS_HTTP_DATA_ERROR, String.valueOf(e), failed);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Opens url for the bytes from start (to end when end >= 0) with the task's request headers. */
    private HttpURLConnection open(String url, long start, long end, String[] request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(Constants.getConnectServerTime(context));
        conn.setReadTimeout(Constants.getReadServerTime(context));
        // The default user agent is used when the task stores none; Referer is sent only when set.
        conn.setRequestProperty("User-Agent", TextUtils.isEmpty(request[0]) ? Constants.DEFAULT_USERAGENT : request[0]);
        if (!TextUtils.isEmpty(request[1])) {
            conn.setRequestProperty("Referer", request[1]);
        }
        // headers holds one "Name: value" per line. Only the first colon splits a line, and lines
        // with no name before it are skipped.
        if (request[2] != null) {
            for (String line : request[2].split("\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        // For example, start 100 with end 199 sends bytes=100-199, start 100 with no end sends
        // bytes=100-, and start 0 with no end sends no Range.
        if (start > 0 || end >= 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        return conn;
    }

    /** Fetches url whole into file; throws on an answer other than 200. */
    private long fetch(String url, File file, String[] request) throws IOException {
        HttpURLConnection conn = open(url, 0, -1, request);
        try {
            // Any answer but 200 throws, so playlists and segments are always fetched whole.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode() + " " + url);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                // Returns the number of bytes copied, which downloadM3u8 adds to its progress.
                return IOUtils.copyLarge(in, out, new byte[Constants.BUFFER_SIZE]);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A file of a known length in threads ranges, each thread writing its own part; the parts'
     * state is kept in "threads_msg" (DownloadThreadsMsgBuilder), so a paused or failed task goes on
     * where each part stopped.
     */
    private void downloadParts(final Uri item, long id, final String url, final File file, long total, int threads,
                               String threadsMsg, final String[] request, int failed) throws Exception {
        // The stored part state is reused only if it parses, matches the thread count and the file
        // already has its full preallocated length; otherwise the ranges are split again.
        List<DownloadThreadsMsgBuilder.SingleThreadBean> parts =
                DownloadThreadsMsgBuilder.refreshThreadInfoList(null, threadsMsg);
        if (parts == null || parts.size() != threads || file.length() != total) {
            parts = new ArrayList<>();
            for (int i = 0; i < threads; i++) {
                DownloadThreadsMsgBuilder.SingleThreadBean part = new DownloadThreadsMsgBuilder.SingleThreadBean();
                part.index = i;
                // The remainder goes to the last part. For example, a total of 10 over 3 threads
                // gives 0-2, 3-5 and 6-9.
                part.startPos = i * (total / threads);
                part.endPos = i == threads - 1 ? total - 1 : (i + 1) * (total / threads) - 1;
                parts.add(part);
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // The file is sized up front so each part can write at its own offset.
                out.setLength(total);
            }
        }
        ContentValues values = new ContentValues();
        values.put("total_bytes", total);
        resolver.update(item, values, null, null);
        // Set by this thread on pause or delete; the parts check it between reads and stop early.
        final AtomicBoolean stop = new AtomicBoolean();
        List<Thread> workers = new ArrayList<>();
        for (final DownloadThreadsMsgBuilder.SingleThreadBean part : parts) {
            // A part whose range is already fully written is skipped.
            if (part.startPos + part.currentByte > part.endPos) {
                continue;
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection conn = open(url, part.startPos + part.currentByte, part.endPos, request);
                        part.httpCode = conn.getResponseCode();
                        // Each part needs a 206 for its range; any other answer fails this part
                        // and is counted in failNum.
                        if (part.httpCode != HttpURLConnection.HTTP_PARTIAL) {
                            conn.disconnect();
                            throw new IOException("http " + part.httpCode);
                        }
                        try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                            out.seek(part.startPos + part.currentByte);
                            byte[] buf = new byte[Constants.BUFFER_SIZE];
                            int n;
                            while (!stop.get() && (n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                // saveParts reads currentByte from the other thread, which is why
                                // the part is locked.
                                synchronized (part) {
                                    part.currentByte += n;
                                }
                            }
                        } finally {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        // A failure ends only this part; the total check below catches the missing
                        // bytes.
                        part.failNum++;
                    }
                }
            }, "syrenor-part-" + part.index);
            workers.add(worker);
            worker.start();
        }
        // Joining in MIN_PROGRESS_TIME steps lets this thread save part state, broadcast progress
        // and check for pause or delete while the parts run.
        for (Thread worker : workers) {
            while (worker.isAlive()) {
                worker.join(Constants.MIN_PROGRESS_TIME);
                long current = saveParts(item, parts);
                broadcast(Constants.ACTION_DOWNLOAD_PROGRESS_CHANGED, id);
                if (!stop.get() && stopped(item, id, current)) {
                    stop.set(true);
                }
            }
        }
        // The final part state is saved, so a later attempt resumes each part where it stopped.
        long current = saveParts(item, parts);
        if (stop.get()) {
            return;
        }
        // Fewer bytes than the total means some part fell short. For example, a total of 1000 with
        // one part missing 200 bytes gives 800, and finish is called.
        if (current < total) {
            finish(id, Downloads.Impl.STATUS_HTTP_DATA_ERROR, "parts " + DownloadThreadsMsgBuilder.transferThreadsInfo(parts), failed);
            return;
        }
        succeed(item, id, current);
    }

    private long saveParts(Uri item, List<DownloadThreadsMsgBuilder.SingleThreadBean> parts) {
        // The sum of each part's written bytes, stored together with the parts' state in
        // threads_msg.
        long current = 0;
        for (DownloadThreadsMsgBuilder.SingleThreadBean part : parts) {
            synchronized (part) {
                current += part.currentByte;
            }
        }
        ContentValues values = new ContentValues();
        values.put("current_bytes", current);
        values.put("threads_msg", DownloadThreadsMsgBuilder.transferThreadsInfo(parts));
        resolver.update(item, values, null, null);
        return current;
    }

    /**
     * An m3u8 playlist: the playlist goes to the task's file, its segments (M3u8Manager) into the
     * same folder as files named by their number, and the playlist is then rewritten to those files
     * (M3U8Utils.replaceM3U8File). The remark (M3U8Utils' remark JSON) holds the next segment, so a
     * paused task goes on from there.
     */
    private void downloadM3u8(Uri item, long id, String url, File file, String[] request, String remark, int failed)
            throws Exception {
        // A negative index from the remark is clamped to 0; the stored byte count is used only
        // when resuming past segment 0.
        int next = Math.max(0, M3U8Utils.Companion.getDownloadingPieceIndex(remark));
        long current = next > 0 ? M3U8Utils.Companion.getM3U8Bean(remark).getDownloadedByte() : 0;
        // Starting over, or finding the playlist file missing, fetches the playlist again and
        // resets progress.
        if (next == 0 || !file.exists()) {
            next = 0;
            current = 0;
            fetch(url, file, request);
        }
        List<M3u8Segment> segments = new M3u8Manager().parserSynchronously(url, file.getPath());
        // An empty or unparsable playlist counts as a failed attempt.
        if (segments == null || segments.isEmpty()) {
            finish(id, Downloads.Impl.STATUS_HTTP_DATA_ERROR, "no segments in " + url, failed);
            return;
        }
        for (int i = next; i < segments.size(); i++) {
            // Segment i goes to a file named i in the playlist's folder; for example, the third
            // segment goes to "2".
            current += fetch(segments.get(i).getUrl(), new File(file.getParentFile(), String.valueOf(i)), request);
            ContentValues values = new ContentValues();
            values.put("current_bytes", current);
            // i + 1 is recorded as the next segment only after segment i is on disk, so a resume
            // never skips a segment.
            values.put("remark", M3U8Utils.Companion.createM3U8RemarkJson(segments.get(i).getUrl(), file.getPath(),
                    current, i + 1, segments.size()));
            resolver.update(item, values, null, null);
            broadcast(Constants.ACTION_DOWNLOAD_PROGRESS_CHANGED, id);
            // No pause or delete check follows the last segment, so a download whose segments are
            // all on disk goes straight on to rewriting the playlist.
            if (i + 1 < segments.size() && stopped(item, id, current)) {
                return;
            }
        }
        // Rewrites the playlist to point at the local segment files; a failure counts as a failed
        // attempt.
        if (!M3U8Utils.Companion.replaceM3U8File(file.getPath(), segments)) {
            finish(id, Downloads.Impl.STATUS_HTTP_DATA_ERROR, "playlist not rewritten " + file, failed);
            return;
        }
        succeed(item, id, current);
    }

    /**
     * total_bytes is set to the bytes actually received, so a total that was unknown (-1) becomes
     * known.
     */
    private void succeed(Uri item, long id, long current) {
        ContentValues values = new ContentValues();
        values.put("status", Downloads.Impl.STATUS_SUCCESS);
        values.put("current_bytes", current);
        values.put("total_bytes", current);
        values.put("lastmod", System.currentTimeMillis());
        resolver.update(item, values, null, null);
        broadcast(Constants.ACTION_DOWNLOAD_COMPLETED, id);
    }

    /**
     * A paused task keeps its bytes; a deleted one is left to {@link #removeDeleted}.
     */
    private boolean stopped(Uri item, long id, long current) {
        // A failed query, a missing row or the deleted flag all stop the download; removeDeleted
        // clears the row on the next round.
        Cursor c = resolver.query(item, new String[]{"control", "deleted"}, null, null, null);
        if (c == null) {
            return true;
        }
        boolean found = c.moveToFirst();
        int control = found ? c.getInt(0) : 0;
        boolean deleted = !found || c.getInt(1) != 0;
        c.close();
        if (deleted) {
            return true;
        }
        // control 1 means pause: the status and bytes are saved so the task can resume from its
        // file.
        if (control == 1) {
            ContentValues values = new ContentValues();
            values.put("status", Downloads.Impl.STATUS_PAUSED_BY_APP);
            values.put("current_bytes", current);
            resolver.update(item, values, null, null);
            broadcast(Constants.ACTION_PAUSED_BY_USER, id);
            return true;
        }
        return false;
    }

    /**
     * A failed attempt waits for a retry until the retry number is used up, then the task fails.
     */
    private void finish(long id, int status, String message, int failed) {
        ContentValues values = new ContentValues();
        // failed counts the attempts before this one. For example, with a retry number of 3, the
        // first and second failures wait to retry and the third fails the task.
        boolean retry = failed + 1 < Constants.getRetryNumbers(context);
        values.put("status", retry ? Downloads.Impl.STATUS_WAITING_TO_RETRY : status);
        values.put("numfailed", failed + 1);
        values.put("errorMsg", message);
        resolver.update(ContentUris.withAppendedId(baseUri, id), values, null, null);
        // Listeners see a retry as WAITING and a final failure as FAILED.
        broadcast(retry ? Constants.ACTION_WAITING : Constants.ACTION_DOWNLOAD_FAILED, id);
    }

    void broadcast(String action, long id) {
        Intent intent = new Intent(action);
        // Limited to this app's package, with the id under download_id, which
        // DownloadCallbackReceiver requires.
        intent.setPackage(context.getPackageName());
        intent.putExtra(DownloadCallbackReceiver.EXTRA_ID, id);
        context.sendBroadcast(intent);
    }
}
