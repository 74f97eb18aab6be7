/*
 * Implements DownloadListener with empty bodies, so a caller can subclass it and override only the
 * events it cares about, from creation and progress to completion, failure and cancel.
 */
package com.syrenor.downloadlibrary;

import com.privozo.DownloadInfo;

public class SimpleDownloadListener implements DownloadListener {

    @Override
    public void onCreate(long taskId) {

    }

    @Override
    public void onWait(DownloadInfo info) {

    }

    @Override
    public void onPending(long taskId) {

    }

    @Override
    public void onPause(DownloadInfo info) {

    }

    @Override
    public void onCompleted(DownloadInfo info) {

    }

    @Override
    public void onFailed(DownloadInfo info) {

    }

    @Override
    public void onProgress(DownloadInfo downloadinfo) {

    }

    @Override
    public void onCancel(DownloadInfo info) {

    }

    @Override
    public void onStart(long taskId) {

    }
}
