package com.syrenor.downloadlibrary;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download worker: one thread that runs the queued tasks of the provider one after another,
 * resuming from the bytes already on disk, and removes the tasks marked deleted. Its state goes to
 * the provider and, as broadcasts, to {@link DownloadCallbackReceiver}.
 */
public class DownloadJobHelper {
    public static DownloadJobHelper instance;

    public final Context context;
    public final ContentResolver resolver;
    public final Uri baseUri;
    public boolean running;
    public boolean rescan;

    public DownloadJobHelper(Context context) {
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
        if (running) {
            rescan = true;
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runQueue();
            }
        }, "syrenor-download").start();
    }

    public boolean isRunning() {
        return running;
    }

    private void runQueue() {
        while (true) {
            removeDeleted();
            long id = -1;
            Cursor c = resolver.query(baseUri, new String[]{"_id"},
                    "deleted != '1' AND control = 0 AND status IN (190, 192, 194, 195, 196)", null, "_id ASC");
            if (c != null) {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                }
                c.close();
            }
            if (id >= 0) {
                download(id);
                continue;
            }
            synchronized (this) {
                if (!rescan) {
                    running = false;
                    return;
                }
                rescan = false;
            }
        }
    }

    private void removeDeleted() {
        Cursor c = resolver.query(baseUri, new String[]{"_id", "_data", "is_move_file"}, "deleted = '1'", null, null);
        if (c == null) {
            return;
        }
        while (c.moveToNext()) {
            long id = c.getLong(0);
            if (c.getInt(2) != 0 && !TextUtils.isEmpty(c.getString(1))) {
                new File(c.getString(1)).delete();
            }
            new NotificationHelper(context).cancelNotification(id);
            resolver.delete(ContentUris.withAppendedId(baseUri, id), null, null);
            broadcast(Constants.ACTION_DOWNLOAD_CANCEL, id);
        }
        c.close();
    }

    private void download(long id) {
        Uri item = ContentUris.withAppendedId(baseUri, id);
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
        c.close();

        ContentValues values = new ContentValues();
        if (TextUtils.isEmpty(path)) {
            String name = !TextUtils.isEmpty(title) ? title : Uri.parse(url).getLastPathSegment();
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            path = new File(dir != null ? dir : context.getFilesDir(), TextUtils.isEmpty(name) ? "download-" + id : name)
                    .getAbsolutePath();
            values.put("_data", path);
        }
        File file = new File(path);
        if (!file.exists() || file.length() != current) {
            current = 0;
        }
        values.put("status", Downloads.Impl.STATUS_RUNNING);
        resolver.update(item, values, null, null);
        broadcast(Constants.ACTION_DOWNLOAD_START, id);

        HttpURLConnection conn = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(Constants.getConnectServerTime(context));
            conn.setReadTimeout(Constants.getReadServerTime(context));
            conn.setRequestProperty("User-Agent", TextUtils.isEmpty(userAgent) ? Constants.DEFAULT_USERAGENT : userAgent);
            if (!TextUtils.isEmpty(referer)) {
                conn.setRequestProperty("Referer", referer);
            }
            if (headers != null) {
                for (String line : headers.split("\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                current = 0;
            }
            if (code / 100 != 2) {
                finish(id, code >= 400 && code < 600 ? code : Downloads.Impl.STATUS_HTTP_DATA_ERROR,
                        "http " + code, failed);
                return;
            }
            long length = conn.getContentLengthLong();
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
                    if (current - lastBytes >= Constants.MIN_PROGRESS_STEP && now - lastTime >= Constants.MIN_PROGRESS_TIME) {
                        lastBytes = current;
                        lastTime = now;
                        values = new ContentValues();
                        values.put("current_bytes", current);
                        values.put("lastmod", now);
                        resolver.update(item, values, null, null);
                        broadcast(Constants.ACTION_DOWNLOAD_PROGRESS_CHANGED, id);
                        if (stopped(item, id, current)) {
                            return;
                        }
                    }
                }
            }
            values = new ContentValues();
            values.put("status", Downloads.Impl.STATUS_SUCCESS);
            values.put("current_bytes", current);
            values.put("total_bytes", current);
            values.put("lastmod", System.currentTimeMillis());
            resolver.update(item, values, null, null);
            broadcast(Constants.ACTION_DOWNLOAD_COMPLETED, id);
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

    /**
     * A paused task keeps its bytes; a deleted one is left to {@link #removeDeleted}.
     */
    private boolean stopped(Uri item, long id, long current) {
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
        boolean retry = failed + 1 < Constants.getRetryNumbers(context);
        values.put("status", retry ? Downloads.Impl.STATUS_WAITING_TO_RETRY : status);
        values.put("numfailed", failed + 1);
        values.put("errorMsg", message);
        resolver.update(ContentUris.withAppendedId(baseUri, id), values, null, null);
        broadcast(retry ? Constants.ACTION_WAITING : Constants.ACTION_DOWNLOAD_FAILED, id);
    }

    private void broadcast(String action, long id) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(DownloadCallbackReceiver.EXTRA_ID, id);
        context.sendBroadcast(intent);
    }
}
