/*
 * Abstract base for a downloader that keeps IDownloadListener reporters and fans download events
 * out to them, leaving status codes, queries, enqueueing and cancelling to subclasses. Each notify
 * method copies the listener list under the object lock, then calls the listeners outside the
 * lock. On success it first maps the download id back to a package through the per-package update
 * store and broadcasts to this app. It also picks the download directory and prunes files older
 * than fifteen days from it.
 */
package com.miralor.update;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.PermissionUtil;

import com.miralor.core.NoxCore;

public abstract class NeptuneDownloader {

    /**
     * Builds a per-package success action; for example "a.b" gives "a.b.vector.success", and
     * receivers must register that exact string.
     */
    public final static String ACTION_DOWNLOAD_SUCCESS(String pkg){
        return pkg + ".vector.success";
    }

    /**
     * Within this class, accessed only under this object's lock after construction.
     */
    public List<IDownloadListener> listeners;
    public NeptuneDownloader() {
        listeners = new ArrayList<>();
    }

    /**
     * Null is refused with false. The same listener can be added twice and is then called twice
     * per event, and removeReporter takes out one entry per call.
     */
    public synchronized boolean addReporter(IDownloadListener l) {
        if (l == null) return false;
        return listeners.add(l);
    }

    public synchronized boolean removeReporter(IDownloadListener l) {
        return listeners.remove(l);
    }

    /**
     * The snapshot lets a listener add or remove reporters from inside a callback without a
     * ConcurrentModificationException. It also keeps slow callbacks from holding the lock.
     */
    private synchronized Collection<IDownloadListener> copyListeners() {
        return new ArrayList<>(listeners);
    }

    public abstract int statusStart();
    public abstract int statusPause();
    public abstract int statusFinish();
    public abstract int statusFailed();
    public abstract boolean isDownloading(int status);
    public abstract int queryDownloadStatus(Context context, long downloadId);
    public final void notifyStartDownloadPrepared(long id, String path) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onStartDownloadPrepared(id, path);
        }
    }
    public final void notifyDownloadCreate(long id) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onCreate(id);
        }
    }
    public final void notifyDownloadStart(long id) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onStart(id);
        }
    }
    public final void notifyDownloadFailed(long id, String reason) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onFailed(id, reason);
        }
    }

    public final void notifyDownloadPaused(long id) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onPause(id);
        }
    }

    public final void notifyDownloadOnWait(long id, int minTasks) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onWait(id, minTasks);
        }
    }

    public final void notifyDownloadSuccess(long id, String file) {
        // The broadcast goes out before any listener's onCompleted runs, and only when the id maps
        // to a stored package. setPackage limits delivery to this app.
        Context context = NoxCore.getInstance().getContext();
        String pkg = findPackageById(context, id);
        if (!TextUtils.isEmpty(pkg)) {
            Intent intent = new Intent(ACTION_DOWNLOAD_SUCCESS(pkg));
            intent.putExtra("pkg", pkg);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onCompleted(id, file);
        }
    }

    public final void notifyProgressChanged(long id, long sofar, long total) {
        Collection<IDownloadListener> set = copyListeners();
        for (IDownloadListener l : set) {
            l.onProgress(id, sofar, total);
        }
    }

    public abstract boolean isDownloaded(Context context, long downloadId);
    /**
     * With storage write permission (the check returning 0, Android's granted value), files go to
     * a folder named after this app's package in the public Downloads directory. Otherwise they go
     * to "download" under the app cache directory. The path is returned whether or not the folder
     * exists.
     */
    public String getNeptuneDownloadDir(Context context) {
        File downloadDir;
        if (PermissionUtil.checkSelfPermission(context, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) == 0) {
            File file = Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_DOWNLOADS);
            downloadDir = new File(file, context.getPackageName());
        } else {
            downloadDir = new File(context.getCacheDir(), "download");
        }
        return downloadDir.getAbsolutePath();
    }
    /**
     * Returns false when the directory is missing or cannot be listed, and true otherwise, even if
     * some deletions fail. For example, a file modified 16 days ago is deleted, while "x.BDL" of
     * any age is kept because the extension check lowercases the name.
     */
    public boolean clearUnUsedFiles(Context context) {
        File dirFile = new File(getNeptuneDownloadDir(context));
        if (!dirFile.isDirectory() || !dirFile.exists()) return false;
        File childs[] = dirFile.listFiles();
        if (childs == null) return false;
        for(File child : childs) {
            if (child == null) continue;
            int index = child.getName().lastIndexOf('.');
            boolean isPatch = false;
            if (index > -1
                    && child.getName().substring(index).toLowerCase().equals(".bdl")) {
                isPatch = true;
            }
            if (!isPatch && System.currentTimeMillis() - child.lastModified() > TimeUnit.DAYS.toMillis(15)) {
                try {
                    FileUtil.deleteDirectory(child);
                } catch (IOException ignore) {}
            }
        }
        return true;
    }

    public abstract void cancel(Context context, long downloadId);
    public abstract File queryDownloadLocalFile(Context context, long downloadId);
    public abstract long enqueue(Context context, String url, String fileName, String mergeMd5,
                                 String md5, boolean onlyWifi, boolean isPatch);
    public abstract long enqueue(Context context, String url, String fileName, String mergeMd5,
                                 boolean onlyWifi, boolean isPatch);

    public abstract boolean isDownloading(Context context, long downloadId);

    /**
     * Reads the package list stored under key "a_a" of prefs "bv", then reads each package's "id"
     * from its UpdateInfoStore file. Returns the first package whose id equals downloadId, or null
     * when the list is absent or nothing matches.
     */
    private synchronized String findPackageById(Context context, long downloadId) {
        List<String> pkgs = SharedPref.getStringList(context, "bv", "a_a");
        if (pkgs != null) {
            for(String pkg : pkgs) {
                String sharedPrefName = UpdateInfoStore.getSharedPrefName(pkg);
                long did = SharedPref.getLong(context, sharedPrefName, "id", -1l);
                if (did == downloadId) {
                    return pkg;
                }
            }
        }
        return null;
    }
}
