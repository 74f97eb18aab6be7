package com.miralor.update;

import android.content.Context;
import android.text.TextUtils;

import com.miralor.core.DefaultUpdateNotificationAction;
import com.miralor.core.NoxCore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.PackageInfoUtil;

/**
 * Coordinates the APK downloads of the update data over the configured {@link NeptuneDownloader}.
 * The download id of a package is kept under "id" in its update file, the packages with a
 * download in the list "a_a" of the file "bv", and the source of the download under "src".
 */
public class DownloadManager {
    public static DownloadManager instance;

    public final Context context;

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    private NeptuneDownloader downloader() {
        return NoxCore.getInstance().getConfig() == null ? null
                : NoxCore.getInstance().getConfig().getDownloader();
    }

    private long getDownloadId(String pkg) {
        return SharedPref.getLong(context, UpdateInfoStore.getSharedPrefName(pkg), "id", -1L);
    }

    /**
     * The finished APK of the package, or null.
     */
    public File getDownloadFile(String pkg) {
        NeptuneDownloader downloader = downloader();
        long id = getDownloadId(pkg);
        if (downloader == null || id < 0 || !downloader.isDownloaded(context, id)) {
            return null;
        }
        return downloader.queryDownloadLocalFile(context, id);
    }

    public File getDownloadedFile(String pkg) {
        return getDownloadFile(pkg);
    }

    /**
     * True only when the APK is complete; otherwise its download is started (the user asked to
     * install).
     */
    public boolean startDownload(String pkg, File file, boolean manual) {
        if (file != null && file.exists()) {
            return true;
        }
        UpdateInfo info = UpdateInfoStore.load(context, pkg);
        download(pkg, info.versionCode, manual, true);
        return false;
    }

    /**
     * Starts the download of the stored APK of the package unless it is running or done. Only an
     * automatic download (neither manual nor asked for by the user) waits for Wi-Fi.
     *
     * @return whether a download of that version is running or done
     */
    public synchronized boolean download(String pkg, int versionCode, boolean manual, boolean byUser) {
        NeptuneDownloader downloader = downloader();
        UpdateInfo info = UpdateInfoStore.load(context, pkg);
        if (downloader == null || info.versionCode != versionCode || TextUtils.isEmpty(info.downloadUrl)) {
            return false;
        }
        long id = getDownloadId(pkg);
        if (id >= 0 && (downloader.isDownloaded(context, id)
                || downloader.isDownloading(downloader.queryDownloadStatus(context, id)))) {
            return true;
        }
        String fileName = pkg + "_" + versionCode + ".apk";
        id = downloader.enqueue(context, info.downloadUrl, fileName, info.mergeMd5, info.downloadMd5,
                !manual && !byUser, false);
        if (id < 0) {
            return false;
        }
        SharedPref.setLong(context, UpdateInfoStore.getSharedPrefName(pkg), "id", id);
        List<String> pkgs = SharedPref.getStringList(context, "bv", "a_a");
        List<String> list = pkgs == null ? new ArrayList<String>() : new ArrayList<>(pkgs);
        if (!list.contains(pkg)) {
            list.add(pkg);
            SharedPref.setStringList(context, "bv", "a_a", list);
        }
        return true;
    }

    /**
     * Queues the APK of an update; it downloads at once when the flags ask for it. Calling it
     * again for a running or finished download does nothing.
     */
    public void enqueue(String pkg, int versionCode, int flags, String source) {
        if (flags != -1 && (flags & com.miralor.data.NoxInfo.FLAG_AUTO_DOWNLOAD) != 0
                && download(pkg, versionCode, false, false)) {
            saveSource(pkg, source);
        }
    }

    /**
     * Drops a queued download that has not started running; running and finished ones stay.
     */
    public synchronized void remove(String pkg) {
        NeptuneDownloader downloader = downloader();
        long id = getDownloadId(pkg);
        if (downloader == null || id < 0 || downloader.isDownloaded(context, id)
                || downloader.isDownloading(downloader.queryDownloadStatus(context, id))) {
            return;
        }
        downloader.cancel(context, id);
        SharedPref.remove(context, UpdateInfoStore.getSharedPrefName(pkg), "id");
    }

    /**
     * Cancels the download of the package in any state and deletes its file.
     */
    public synchronized void removeDownload(Context ctx, String pkg) {
        NeptuneDownloader downloader = downloader();
        long id = getDownloadId(pkg);
        if (downloader != null && id >= 0) {
            File file = downloader.queryDownloadLocalFile(ctx, id);
            downloader.cancel(ctx, id);
            if (file != null) {
                file.delete();
            }
        }
        SharedPref.remove(ctx, UpdateInfoStore.getSharedPrefName(pkg), "id");
    }

    public void cancelDownload(Context ctx, String pkg) {
        removeDownload(ctx, pkg);
    }

    /**
     * Update data for this app arrived: its download is cancelled when the data was cleared or
     * disabled,
     * otherwise the notification route is tried.
     */
    public void handleSelfUpdate(String pkg, String source) {
        if (UpdateInfoStore.getFlags(context, pkg) == -1) {
            cancelDownload(context, pkg);
            return;
        }
        saveSource(pkg, source);
        NoxCore.getInstance().tryDoUpdate(context, pkg, new DefaultUpdateNotificationAction(context, source));
    }

    public void requestDownload(String pkg, String source) {
        handleSelfUpdate(pkg, source);
    }

    /**
     * Drops the downloads of other packages whose update is already installed.
     */
    public void prepareDownloads(List<UpdateInfo> list) {
        for (UpdateInfo info : list) {
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            if (PackageInfoUtil.isInstalled(context, info.packageName)
                    && PackageInfoUtil.getVersionCode(context, info.packageName) >= info.versionCode) {
                removeDownload(context, info.packageName);
            }
        }
    }

    /**
     * Starts the automatic downloads of other packages; running ones are left alone.
     */
    public void startDownloads(List<UpdateInfo> list, String source) {
        for (UpdateInfo info : list) {
            if (info.packageName.equals(context.getPackageName())) {
                continue;
            }
            if (!PackageInfoUtil.isInstalled(context, info.packageName)
                    || PackageInfoUtil.getVersionCode(context, info.packageName) < info.versionCode) {
                enqueue(info.packageName, info.versionCode, info.flags, source);
            }
        }
    }

    public void saveSource(String pkg, String source) {
        SharedPref.setString(context, UpdateInfoStore.getSharedPrefName(pkg), "src", source);
    }

    public String getSource(String pkg) {
        return SharedPref.getString(context, UpdateInfoStore.getSharedPrefName(pkg), "src", "auto");
    }
}
