/*
 * Turns the download engine's state broadcasts into DownloadListener calls; each broadcast carries
 * the task id under download_id. Register the receiver with getIntentFilter. onReceive collects
 * the global listeners and those paired with the id, then looks up the task's DownloadInfo. It
 * calls the matching method on each listener and drops the paired listeners once the task
 * completes or is canceled.
 */
package com.syrenor.downloadlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.privozo.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the engine's state broadcasts to the global and the task's own {@link DownloadListener}s.
 */
public class DownloadCallbackReceiver extends BroadcastReceiver {
    public static final String EXTRA_ID = "download_id";

    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ACTION_DOWNLOAD_CREATE);
        filter.addAction(Constants.ACTION_DOWNLOAD_PENDING);
        filter.addAction(Constants.ACTION_DOWNLOAD_START);
        filter.addAction(Constants.ACTION_WAITING);
        filter.addAction(Constants.ACTION_DOWNLOAD_PROGRESS_CHANGED);
        filter.addAction(Constants.ACTION_PAUSED_BY_USER);
        filter.addAction(Constants.ACTION_DOWNLOAD_FAILED);
        filter.addAction(Constants.ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(Constants.ACTION_DOWNLOAD_CANCEL);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        long id = intent.getLongExtra(EXTRA_ID, -1L);
        // A broadcast without an action or id is ignored; -1 is the default when download_id is
        // missing.
        if (action == null || id < 0) {
            return;
        }
        DownloadManager manager = DownloadManager.getInstance(context);
        List<DownloadListener> listeners;
        // The copy is taken under the manager's lock, so listeners are called outside it and may
        // be added or removed meanwhile.
        synchronized (manager) {
            listeners = new ArrayList<>(manager.getGlobalListeners());
            List<DownloadListener> paired = manager.getPairedListeners().get(id);
            if (paired != null) {
                listeners.addAll(paired);
            }
        }
        DownloadInfo info = manager.getTaskInfoById(id);
        // When no info is found, a bare one holding only the id is used, so listeners never
        // receive null.
        if (info == null) {
            info = new DownloadInfo();
            info.mId = id;
        }
        for (DownloadListener l : listeners) {
            switch (action) {
                // Create, pending and start pass only the id; the other events pass the info.
                case Constants.ACTION_DOWNLOAD_CREATE: l.onCreate(id); break;
                case Constants.ACTION_DOWNLOAD_PENDING: l.onPending(id); break;
                case Constants.ACTION_DOWNLOAD_START: l.onStart(id); break;
                case Constants.ACTION_WAITING: l.onWait(info); break;
                case Constants.ACTION_DOWNLOAD_PROGRESS_CHANGED: l.onProgress(info); break;
                case Constants.ACTION_PAUSED_BY_USER: l.onPause(info); break;
                case Constants.ACTION_DOWNLOAD_FAILED: l.onFailed(info); break;
                case Constants.ACTION_DOWNLOAD_COMPLETED: l.onCompleted(info); break;
                case Constants.ACTION_DOWNLOAD_CANCEL: l.onCancel(info); break;
                default: break;
            }
        }
        // Only these two events drop the paired listeners, so a paused or failed task keeps its
        // own.
        if (Constants.ACTION_DOWNLOAD_COMPLETED.equals(action) || Constants.ACTION_DOWNLOAD_CANCEL.equals(action)) {
            manager.removeDownloadListener(id);
        }
    }
}
