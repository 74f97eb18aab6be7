/*
 * Decides when to start the crash upload service. checkPendingCrashes runs on the main thread
 * through the handler, counts pending zip and log files, and starts HeraCrashService when the
 * network is Wi-Fi, or cellular with fewer than 3 pending files, and no start happened in the last
 * hour; otherwise it listens for connectivity changes, each of which schedules another check one
 * second later. A result broadcast on the "org.zalronor.crashguard.check" action either ends
 * listening or re-arms the network listener. Nothing is scheduled until privacy consent is given.
 */
package hera.crashstore;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import org.zalronor.crash.upload.HeraCrashService;

import hera.util.CommonUtils;
import hera.sdk.AppEnvironment;

/**
 * 监听网络变化，结合上传结果，对上传事件进行定时调度。
 */

public class CrashUploadScheduler {
    public final Context context;
    public final AppEnvironment config;

    /**
     * Each receiver is non-null while registered; the register helpers check this to avoid
     * registering twice.
     */
    public BroadcastReceiver networkReceiver;
    public BroadcastReceiver resultReceiver;

    // 限制多长时间查询一次
    @VisibleForTesting
    public long lastCheckTime = 0;

    public CrashUploadScheduler(Context context, AppEnvironment config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Bound to the main looper, so every check runs on the main thread; the message itself is
     * ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            checkPendingCrashes();
        }
    };

    public void scheduleCheck(long delay) {
        // Without consent the request is dropped, not deferred; a later call is needed once
        // consent is given.
        if (!CrashPrefs.isPrivacyAgreed(context)) {
            return;
        }
        handler.sendEmptyMessageDelayed(1, delay);
    }

    public void markCheckTime() {
        lastCheckTime = System.currentTimeMillis();
    }

    @SuppressLint("DefaultLocale")
    @VisibleForTesting
    public void checkPendingCrashes() {
        int crashCount = CrashFileManager.listZipFiles(context).size()
                + CrashFileManager.listLogFiles(context).size();

        if (crashCount == 0) {
            unregisterNetworkListener();
            return;
        }

        // 注册上传结果的 Receiver
        if (resultReceiver == null) {
            resultReceiver = new UploadResultReceiver();
            ContextCompat.registerReceiver(context, resultReceiver, new IntentFilter("org.zalronor.crashguard.check"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // 判断网络类型
        CommonUtils.NetworkType type = CommonUtils.getNetworkType(context);
        // Example: 2 pending files on cellular, or any number on Wi-Fi, count as good; 3 or more
        // on cellular, or any other network type, wait for a connectivity change.
        boolean networkGood = (type == CommonUtils.NetworkType.CELLAR && crashCount < 3) ||
                type == CommonUtils.NetworkType.WIFI;
        // wifi 下无论多少个堆栈都上传；移动网络下少于 3 个日志直接上传，否则等待网络变更时再触发上传.

        // 检查上传时间间隔
        long now = System.currentTimeMillis();
        // One hour is 3,600,000 ms; lastCheckTime starts at 0, so the first check in a process
        // passes, and markCheckTime pushes the next start an hour out.
        boolean timeInterval = now - lastCheckTime > 3600 * 1000;

        if (networkGood && timeInterval) {
            // 启动上传
            lastCheckTime = now;
            unregisterNetworkListener();
            startUploadService();
        } else {
            // A start that is too recent also lands here, so the next attempt waits for a
            // connectivity change or another scheduleCheck call.
            registerNetworkListener();
        }
    }

    private void startUploadService() {
        // 启动一个 Service 进行上传，上传参数放在 Intent 的 Extra 中
        Intent intent = new Intent(context, HeraCrashService.class);
        CrashHandler.putUploadBean(intent, CommonUtils.CrashType.NORMAL, null, config);
        // 记录发起上传的进程
        intent.putExtra("process", CommonUtils.getProcessName());
        try {
            // If starting the service throws, the network listener is registered so a later
            // connectivity change retries.
            context.startService(intent);
        } catch (Throwable e) {
            registerNetworkListener();
        }
    }

    private void registerNetworkListener() {
        if (networkReceiver == null) {
            networkReceiver = new ConnectivityReceiver();
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterNetworkListener() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public class UploadResultReceiver extends BroadcastReceiver {
        private UploadResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing result counts as success, and a result tagged with another process is
            // treated the same; only a failure from this process, or with no process name, re-arms
            // the network listener.
            boolean result = intent.getBooleanExtra("result", true);
            String process = intent.getStringExtra("process");
            String thisProcess = CommonUtils.getProcessName();
            if (result || process != null && thisProcess != null && !thisProcess.equals(process)) {
                context.unregisterReceiver(resultReceiver);
                resultReceiver = null;
                unregisterNetworkListener();
            } else {
                registerNetworkListener();
            }
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Each connectivity broadcast schedules a check after 1000 ms, still subject to
                // the consent check in scheduleCheck.
                scheduleCheck(1000);
            }
        }
    }
}
