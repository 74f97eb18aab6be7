/*
 * Deprecated callback for download outcomes: completion, error, failure with a message, and
 * cancellation by task id.
 */
package com.syrenor.downloadlibrary;

import com.privozo.DownloadInfo;

@Deprecated
public interface IStatisticCallback {
    /**
     * 下载完成通知。
     */
    void onDownloadCompleted(DownloadInfo task);

    void onDownloadError(DownloadInfo task);

    void onDownloadFailed(String message, DownloadInfo task);

    void onDownloadCancel(long taskId);

}
