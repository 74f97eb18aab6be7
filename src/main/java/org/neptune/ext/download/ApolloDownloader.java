package org.neptune.ext.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.miralor.update.DownloadHelper;
import com.miralor.update.NeptuneDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bridevo.sharedpref.SharedPref;

/**
 * The default APK downloader of Nox (NoxInitConfig loads it by name when the app supplies none):
 * one thread per download over {@link DownloadHelper}, the file checked against its MD5. The file
 * path and status of each id are kept in the preference file "apollo".
 */
public class ApolloDownloader extends NeptuneDownloader {
    public static final String PREF = "apollo";
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_FAILED = 4;

    /** Ids downloading in this process; a stored running status without one here died with its process. */
    public final Set<Long> active = Collections.synchronizedSet(new HashSet<Long>());

    @Override public int statusStart() { return STATUS_RUNNING; }
    @Override public int statusPause() { return STATUS_PAUSED; }
    @Override public int statusFinish() { return STATUS_FINISHED; }
    @Override public int statusFailed() { return STATUS_FAILED; }

    @Override
    public boolean isDownloading(int status) {
        return status == STATUS_RUNNING;
    }

    @Override
    public int queryDownloadStatus(Context context, long downloadId) {
        int status = SharedPref.getInt(context, PREF, downloadId + "_s", STATUS_FAILED);
        if (status == STATUS_RUNNING && !active.contains(downloadId)) {
            return STATUS_FAILED;
        }
        return status;
    }

    @Override
    public boolean isDownloaded(Context context, long downloadId) {
        File file = queryDownloadLocalFile(context, downloadId);
        return queryDownloadStatus(context, downloadId) == STATUS_FINISHED && file != null && file.exists();
    }

    @Override
    public boolean isDownloading(Context context, long downloadId) {
        return isDownloading(queryDownloadStatus(context, downloadId));
    }

    @Override
    public File queryDownloadLocalFile(Context context, long downloadId) {
        String path = SharedPref.getString(context, PREF, downloadId + "_f", null);
        return path == null ? null : new File(path);
    }

    @Override
    public void cancel(Context context, long downloadId) {
        active.remove(downloadId);
        SharedPref.remove(context, PREF, downloadId + "_s");
        SharedPref.remove(context, PREF, downloadId + "_f");
    }

    @Override
    public long enqueue(Context context, String url, String fileName, String mergeMd5,
                        boolean onlyWifi, boolean isPatch) {
        return enqueue(context, url, fileName, mergeMd5, null, onlyWifi, isPatch);
    }

    @Override
    public synchronized long enqueue(final Context context, final String url, String fileName,
                                     String mergeMd5, final String md5, boolean onlyWifi, boolean isPatch) {
        final long id = SharedPref.getLong(context, PREF, "next_id", 0L) + 1;
        SharedPref.setLong(context, PREF, "next_id", id);
        final File file = new File(getNeptuneDownloadDir(context), fileName);
        SharedPref.setString(context, PREF, id + "_f", file.getAbsolutePath());
        notifyDownloadCreate(id);
        if (onlyWifi && !isWifi(context)) {
            SharedPref.setInt(context, PREF, id + "_s", STATUS_PAUSED);
            notifyDownloadPaused(id);
            return id;
        }
        SharedPref.setInt(context, PREF, id + "_s", STATUS_RUNNING);
        active.add(id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyStartDownloadPrepared(id, file.getAbsolutePath());
                notifyDownloadStart(id);
                boolean ok = DownloadHelper.fetch(url, file);
                if (!active.remove(id)) {
                    file.delete();
                    return;
                }
                if (ok && !TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5(file))) {
                    ok = false;
                }
                if (ok) {
                    SharedPref.setInt(context, PREF, id + "_s", STATUS_FINISHED);
                    notifyDownloadSuccess(id, file.getAbsolutePath());
                } else {
                    file.delete();
                    SharedPref.setInt(context, PREF, id + "_s", STATUS_FAILED);
                    notifyDownloadFailed(id, "download " + url);
                }
            }
        }, "apollo-" + id).start();
        return id;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
