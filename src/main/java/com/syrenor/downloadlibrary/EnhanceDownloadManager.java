/*
 * Decides, before a download starts, whether to enqueue a fresh task, resume one or do nothing.
 * The choice rests on the DownloadManager singleton's task records for the URL and on whether the
 * target file exists.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.text.TextUtils;

import com.privozo.DownloadInfo;

import java.io.File;
import java.util.List;

public class EnhanceDownloadManager {

    public static final String TAG = "EnhanceDownloadManager";

    public Context mContext;

    public EnhanceDownloadManager(Context context) {
        mContext = context;
    }

    private void createNewTask(DownloadManager.Request request) {
        if (request == null) {
            return;
        }
        DownloadManager manager = DownloadManager.getInstance(mContext);
        manager.enqueue(request);
    }

    /**
     * Uses only the first task found for the URL. With no task, any leftover target file is
     * deleted so the new task starts from nothing. Status 200 with the file present, or status
     * 192, returns early. Otherwise a missing file drops the old task and enqueues a new one,
     * while an existing file resumes by URL.
     */
    public void startDownload(DownloadManager.Request request, String url, String targetPath) {
        if (request == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(targetPath)) {
            return;
        }
        File targetFile = new File(targetPath);
        DownloadManager manager = DownloadManager.getInstance(mContext);
        List<DownloadInfo> list = manager.getTaskInfoByUrl(url);
        if (list == null || list.size() == 0) {
            //new task
            if (targetFile.exists()) {
                targetFile.delete();
            }
            createNewTask(request);

        } else {
            DownloadInfo info = list.get(0);
            if (info.mStatus == 200 && targetFile.exists()) {
                return;
            } else if (info.mStatus == 192) {
                return;
            } else {
                if (!targetFile.exists()) {
                    manager.remove(info.mId);
                    createNewTask(request);
                } else {
                    //resume task
                    manager.resumeDownload(url);
                }
            }
        }
    }

}
