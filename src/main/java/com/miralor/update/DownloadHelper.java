/*
 * Downloads a URL into a file over HttpURLConnection on the calling thread, retrying up to a limit
 * that an optional callback sets. download consults the callback before starting and tells it when
 * it has finished. fetch does one attempt, writing to a temporary file that replaces the target
 * only when the whole body arrived.
 */
package com.miralor.update;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP download of a URL into a file.
 */
public class DownloadHelper {

    public interface DownloadCallback {
        /** False skips the download. */
        boolean beforeDownload(String url, File targetFile);

        /** Called once the download ended; the file is missing when every attempt failed. */
        void onDownloadComplete(String url, File downloadedPath);

        /** Attempts to make; values below 1 mean one attempt. */
        int getMaxDownloadTimes();
    }

    /**
     * A false beforeDownload ends the call before any attempt, and onDownloadComplete is then not
     * called.
     */
    public static void download(Context context, String url, File target, DownloadCallback callback) {
        if (callback != null && !callback.beforeDownload(url, target)) {
            return;
        }
        // With no callback there is one attempt, and a callback limit of 0 or less is raised to 1.
        int times = callback == null ? 1 : Math.max(1, callback.getMaxDownloadTimes());
        for (int i = 0; i < times; i++) {
            // The loop stops at the first successful attempt, so a limit of 3 makes at most three
            // requests.
            if (fetch(url, target)) {
                break;
            }
        }
        if (callback != null) {
            // Called whether the attempts succeeded or not.
            callback.onDownloadComplete(url, target);
        }
    }

    /**
     * Writes into a ".tmp" file beside the target and renames it when complete.
     */
    public static boolean fetch(String url, File target) {
        // Writing to a side file keeps a half-finished body from ever being taken for the target.
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Only 2xx codes pass: 200 / 100 = 2, while a 304 or 404 gives 3 or 4 and fails the
            // attempt.
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            // getContentLength gives -1 when the length is unknown or above Integer.MAX_VALUE, and
            // the check below is then skipped.
            long expected = conn.getContentLength();
            long total = 0;
            // The try-with-resources closes both streams before the size check and rename, so the
            // file is complete on disk by then.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    total += n;
                }
            }
            // A short body, such as 998 of 1000 bytes, is thrown away and counts as a failed
            // attempt.
            if (expected >= 0 && total != expected) {
                tmp.delete();
                return false;
            }
            // The old target is removed first because File.renameTo may fail when the destination
            // already exists on some platforms.
            target.delete();
            return tmp.renameTo(target);
        } catch (Exception e) {
            // Any I/O or URL error drops the partial temporary file and fails the attempt.
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early non-2xx return, so the connection is
                // always released.
                conn.disconnect();
            }
        }
    }
}
