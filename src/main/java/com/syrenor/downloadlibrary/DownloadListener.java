/*
 * Receives download lifecycle callbacks. Create, pending and start pass only the download ID; the
 * other six events pass a full DownloadInfo.
 */
package com.syrenor.downloadlibrary;

import com.privozo.DownloadInfo;

public interface DownloadListener {
    void onCreate(long downloadId);

    void onPending(long downloadId);

    void onWait(DownloadInfo downloadInfo);

    void onStart(long downloadId);

    void onProgress(DownloadInfo downloadInfo);

    void onPause(DownloadInfo downloadInfo);

    void onFailed(DownloadInfo downloadInfo);

    void onCompleted(DownloadInfo downloadInfo);

    void onCancel(DownloadInfo downloadInfo);
}
