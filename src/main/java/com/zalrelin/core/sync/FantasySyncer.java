/*
 * Uploads stored records that are not yet marked as reported, using a dedicated background thread.
 * A content observer on the database-changed URI debounces notifications: each change cancels any
 * pending check and schedules a new one 5000 ms later, so a burst of writes leads to one upload
 * attempt. asyncTryUpload queues a check right away instead. Checks run tryUpload on the handler
 * thread. tryUpload needs a network connection, sends every unreported item in one request, and
 * marks only the items in the response as uploaded. The single instance is built the first time
 * get() touches Holder, and register must be called before database changes can trigger uploads.
 */
package com.zalrelin.core.sync;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.FantasyHelper;
import com.zalrelin.core.IFantasyStorage;
import com.zalrelin.core.dao.FantasyDB;
import com.zalrelin.core.dao.FantasyModel;
import com.zalrelin.core.net.ReportRequestBody;
import com.zalrelin.core.net.ReportResponseParser;

import java.util.List;

import org.obvabex.common.net.NetworkInfoUtil;
import org.galsatia.ZeusNetworkLayer;

/**
 * Uploads fantasy data that has not been reported yet
 */
public class FantasySyncer {

    public static final String TAG = "FantasySyncer";
    public static final boolean DEBUG = false;

    /**
     * Started in the constructor; its looper backs syncHandler, so upload work never runs on the
     * caller's thread.
     */
    public HandlerThread syncThread = new HandlerThread("fantasy_s");
    public Handler syncHandler;
    public ContentObserver fantasyObserver;

    private FantasySyncer() {
        syncThread.start();
        syncHandler = new SyncHandler(syncThread.getLooper());

        // With a null handler, onChange is delivered on a binder thread; it only reposts to
        // syncHandler, so no upload work happens there.
        fantasyObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                // Removing before resending restarts the delay: changes at 0 s, 2 s and 4 s give a
                // single check at 9 s.
                syncHandler.removeMessages(SyncHandler.MSG_CHECK_UPLOAD);
                syncHandler.sendEmptyMessageDelayed(SyncHandler.MSG_CHECK_UPLOAD, 5000);
            }
        };
    }

    public void register(Context context) {
        if (context == null) {
            return;
        }

        // With notifyForDescendants false, only notifications for this exact URI wake the
        // observer; a null context is ignored.
        context.getApplicationContext().getContentResolver().registerContentObserver(FantasyDB.getDbChangedUri(context), false, fantasyObserver);
    }

    public void unregister(Context context) {
        if (context == null) {
            return;
        }

        // Works only on the same observer instance passed to register, which the singleton
        // guarantees.
        context.getApplicationContext().getContentResolver().unregisterContentObserver(fantasyObserver);
    }

    /**
     * This does not cancel a delayed check that is already queued, so a check can run now and
     * again when that delay ends.
     */
    public void asyncTryUpload() {
        syncHandler.sendEmptyMessage(SyncHandler.MSG_CHECK_UPLOAD);
    }

    public static FantasySyncer get() {
        return Holder.instance;
    }

    /**
     * Class initialization of Holder builds the instance once, on first access, and the JVM makes
     * that thread-safe.
     */
    public static class Holder {
        public static FantasySyncer instance = new FantasySyncer();
    }

    public static class SyncHandler extends Handler {

        public static final int MSG_CHECK_UPLOAD = 0x3e9;

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_CHECK_UPLOAD:
                    // The boolean result is discarded, so a failed attempt is not retried here;
                    // the next change or asyncTryUpload call tries again.
                    FantasySyncer.tryUpload(FantasyCore.getContext());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Try to upload fantasy data
     *
     * @return true, when there is nothing left to upload or the upload succeeded;
     * false, when the network is unavailable or the upload failed
     */
    public static boolean tryUpload(Context context) {
        // Without a network, returns false before storage is read.
        if (!NetworkInfoUtil.isNetworkConnected(context)) {
            return false;
        }

        IFantasyStorage fantasyStorage = FantasyCore.getInstance().getStorage();
        List<FantasyModel> notUploadFantasyList = fantasyStorage.getItemsNotUpload();
        // Null and empty are both treated as nothing to do and count as success.
        if (notUploadFantasyList == null || notUploadFantasyList.isEmpty()) {
            return true;
        }

        ZeusNetworkLayer<List<FantasyModel>> sendRequest =
                new ZeusNetworkLayer<>(context, new ReportRequestBody(context, notUploadFantasyList), new ReportResponseParser(context));
        // execute() is called synchronously here, on syncThread when reached through the handler.
        List<FantasyModel> fantasyList = sendRequest.execute().obj;

        // Only items in the parsed response are marked; items that were sent but not returned stay
        // unreported and are sent again next time.
        if (fantasyList != null) {
            for (FantasyModel fantasy : fantasyList) {
                fantasy.uploadTime = FantasyHelper.getFantasyModelUploadTime();
                fantasy.hasUpload = 1;
            }
            fantasyStorage.updateUploadTimes(fantasyList);
            return true;
        } else {
            // A null result leaves storage unchanged, so every item is retried later.
            return false;
        }
    }
}
