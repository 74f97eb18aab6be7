package org.dorravio.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.dorravio.library.cache.model.PluginInfo;
import org.dorravio.library.core.CloudBridge;
import org.dorravio.library.store.CacheDatabaseManager;
import org.galsatia.ZeusRequestResult;

/**
 * App update data that the cloud file sync stores (table aa), for the update SDK.
 */
public final class AppUpdateHelper {

    /** Sent to the own package after update data was stored; extras "extra_m", "extra_e", "extra_d". */
    public static final String ACTION_APK_UPDATE_DATA_RECEIVED = "org.dorravio.library.action.APK_UPDATE_DATA_RECEIVED";

    private static final long MANUAL_CHECK_TIMEOUT = 60 * 1000L;

    private static final List<ManualCheckUpdateCallback> callbacks = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable timeoutTask;
    private static volatile long lastDataSize;

    public interface ManualCheckUpdateCallback {
        void onFinish(ZeusRequestResult result);
    }

    private AppUpdateHelper() {
    }

    /**
     * Asks the sync handler for the update data now. Every waiting callback gets the result; if none
     * comes within a minute they get code -1.
     */
    public static void manualCheckUpdate(Context context, ManualCheckUpdateCallback callback) {
        final Context appContext = context.getApplicationContext();
        synchronized (callbacks) {
            if (callback != null) {
                callbacks.add(callback);
            }
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    notifyManualCheckUpdateResult(appContext, new ZeusRequestResult<Integer>(-1));
                }
            };
            handler.postDelayed(timeoutTask, MANUAL_CHECK_TIMEOUT);
        }
        CloudBridge.sendWakeup(appContext);
    }

    public static void notifyManualCheckUpdateResult(Context context, ZeusRequestResult<Integer> result) {
        List<ManualCheckUpdateCallback> waiting;
        synchronized (callbacks) {
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (ManualCheckUpdateCallback callback : waiting) {
            callback.onFinish(result);
        }
        sendDataReceived(context, true, result.zeusErrorCode, lastDataSize);
    }

    /**
     * Called by the file sync once new update data is stored. A manual check broadcasts from
     * notifyManualCheckUpdateResult instead.
     */
    public static void onUpdateDataReceived(Context context, boolean manual, long dataSize) {
        lastDataSize = dataSize;
        if (!manual) {
            sendDataReceived(context, false, 0, dataSize);
        }
    }

    private static void sendDataReceived(Context context, boolean manual, int code, long dataSize) {
        Intent intent = new Intent(ACTION_APK_UPDATE_DATA_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_m", manual);
        intent.putExtra("extra_e", code);
        intent.putExtra("extra_d", dataSize);
        context.sendBroadcast(intent);
    }

    public static List<AppUpdateInfo> getAppUpdateInfos(Context context) {
        List<AppUpdateInfo> result = new ArrayList<>();
        List<PluginInfo> infos = CacheDatabaseManager.INSTANCE.getKeys();
        if (infos != null) {
            for (PluginInfo info : infos) {
                result.add(new AppUpdateInfo(info));
            }
        }
        return result;
    }

    /** Deletes the stored update data of the package (through the sync handler). */
    public static void clearAppUpdateInfo(Context context, String packageName) {
        CloudBridge.sendPropEvent(context, packageName);
    }
}
