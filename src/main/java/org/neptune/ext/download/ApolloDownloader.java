/*
 * Tracks APK downloads through the download library and maps each task's state to the four status
 * codes below. enqueue builds a task whose listener forwards start, progress, pause, failure and
 * completion to the parent class's notify methods. queryDownloadStatus, isDownloaded and
 * isDownloading all derive their results from one lookup of the task by id plus the stored failure
 * flag. cancel removes that flag along with the task.
 */
package org.neptune.ext.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.miralor.update.NeptuneDownloader;
import com.privozo.DownloadInfo;
import com.syrenor.downloadlibrary.DownloadManager;
import com.syrenor.downloadlibrary.Downloads;
import com.syrenor.downloadlibrary.SimpleDownloadListener;

import java.io.File;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.ConvertUtil;

/**
 * The default APK downloader of Nox (NoxInitConfig loads it by name when the app supplies none),
 * over the download library (com.syrenor DownloadManager): its task ids are the library's, and a
 * finished file is checked against its MD5. A file failing the check is deleted and its id kept as
 * failed in the preference file "apollo".
 */
public class ApolloDownloader extends NeptuneDownloader {
    public static final String PREF = "apollo";
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_FAILED = 4;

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
        DownloadInfo info = DownloadManager.getInstance(context).getTaskInfoById(downloadId);
        // Checked first so that a task the library reports as a success still reads STATUS_FAILED
        // once its MD5 check has failed; the key is the id plus "_bad", e.g. "42_bad" for task 42.
        if (info == null || SharedPref.getBoolean(context, PREF, downloadId + "_bad", false)) {
            return STATUS_FAILED;
        }
        if (info.mStatus == Downloads.Impl.STATUS_SUCCESS) {
            return STATUS_FINISHED;
        }
        // A task paused by the app, or one whose control value is 1, counts as paused whatever its
        // library status is.
        if (info.mStatus == Downloads.Impl.STATUS_PAUSED_BY_APP || info.mControl == 1) {
            return STATUS_PAUSED;
        }
        // Any other state reads as running when the library calls it downloading, and as failed
        // otherwise.
        return Downloads.Impl.isStatusDownloading(info.mStatus) ? STATUS_RUNNING : STATUS_FAILED;
    }

    @Override
    public boolean isDownloaded(Context context, long downloadId) {
        File file = queryDownloadLocalFile(context, downloadId);
        // A finished status alone is not enough: the file must also still exist on disk.
        return queryDownloadStatus(context, downloadId) == STATUS_FINISHED && file != null && file.exists();
    }

    @Override
    public boolean isDownloading(Context context, long downloadId) {
        return isDownloading(queryDownloadStatus(context, downloadId));
    }

    @Override
    public File queryDownloadLocalFile(Context context, long downloadId) {
        DownloadInfo info = DownloadManager.getInstance(context).getTaskInfoById(downloadId);
        return info == null || info.mFileName == null ? null : new File(info.mFileName);
    }

    @Override
    public void cancel(Context context, long downloadId) {
        DownloadManager.getInstance(context).remove(true, downloadId);
        // Clearing the flag keeps a later task with the same id from reading as failed.
        SharedPref.remove(context, PREF, downloadId + "_bad");
    }

    @Override
    public long enqueue(Context context, String url, String fileName, String mergeMd5,
                        boolean onlyWifi, boolean isPatch) {
        // Passes a null md5, so files from this overload are never checked.
        return enqueue(context, url, fileName, mergeMd5, null, onlyWifi, isPatch);
    }

    @Override
    public long enqueue(final Context context, String url, String fileName, String mergeMd5, final String md5,
                        boolean onlyWifi, boolean isPatch) {
        File file = new File(getNeptuneDownloadDir(context), fileName);
        // Removes any file left at the target path before the new task is queued.
        file.delete();
        final DownloadManager manager = DownloadManager.getInstance(context);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalPublicDir(file.getParent(), fileName)
                .setAllowedNetworkTypes(onlyWifi ? DownloadManager.Request.NETWORK_WIFI : -1)
                .setDownloadListener(new SimpleDownloadListener() {
                    @Override
                    public void onStart(long id) {
                        notifyStartDownloadPrepared(id, queryDownloadLocalFile(context, id).getPath());
                        notifyDownloadStart(id);
                    }

                    @Override
                    public void onProgress(DownloadInfo info) {
                        notifyProgressChanged(info.mId, info.mCurrentByte, info.mTotalByte);
                    }

                    @Override
                    public void onPause(DownloadInfo info) {
                        notifyDownloadPaused(info.mId);
                    }

                    @Override
                    public void onFailed(DownloadInfo info) {
                        notifyDownloadFailed(info.mId, info.mFailedMsg);
                    }

                    @Override
                    public void onCompleted(DownloadInfo info) {
                        File done = new File(info.mFileName);
                        // The check runs only when an md5 was given and compares without regard to
                        // case. On a mismatch the file is deleted, the task is flagged bad and
                        // reported failed with "md5" plus the file name, and success is never
                        // sent.
                        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(ConvertUtil.getFileMD5(done))) {
                            done.delete();
                            SharedPref.setBoolean(context, PREF, info.mId + "_bad", true);
                            notifyDownloadFailed(info.mId, "md5 " + info.mFileName);
                            return;
                        }
                        notifyDownloadSuccess(info.mId, info.mFileName);
                    }
                });
        long id = manager.enqueue(request);
        // A negative id is returned unchanged, and no create notice is sent for it.
        if (id >= 0) {
            notifyDownloadCreate(id);
        }
        return id;
    }
}
