/*
 * Replaces the process's default uncaught-exception handler with a single instance that records
 * each crash and starts an upload. install runs only on the main thread, and only once, and then
 * posts setup to the main looper. That setup does a version check and starts a short-lived thread,
 * which begins native capture and, thirty seconds later, prunes stored data. On a crash, the
 * collectors run pre, handle and post passes around a CrashStore; the report goes to an activity
 * or service and the files are saved locally. Crashes within ten seconds of the previous one skip
 * collection. Static accessors let the anonymous runnables reach instance state.
 */
package hera.crashstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import hera.sdk.AppEnvironment;
import hera.util.CommonUtils;
import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.BaseCollector.InterceptorResult;
import org.zalronor.crash.CustomCollector;
import org.zalronor.crash.HeraCrashConfig;
import org.zalronor.crash.upload.CrashUploader;
import org.zalronor.crash.upload.HeraCrashService;
import org.zalronor.crash.upload.HeraCrashUploadActivity;
import org.zalronor.crash.upload.UploadBean;

/**
 * Main crash handler that intercepts uncaught exceptions.
 * Collects crash data and schedules uploads.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Set by install; reportNative and uploadCustomCollectors dereference it, so they need install
     * to have run first.
     */
    @VisibleForTesting
    public static CrashHandler instance;

    public static boolean installed;
    /**
     * Both stay at -1 until registerHandlers stores wall-clock seconds and uptime seconds.
     */
    public static long startTimeSec = -1L;
    public static long startUptimeSec = -1L;
    /**
     * Holds the result of CrashPrefs.updateAppVersion at startup; when true, the delayed cleanup
     * also wipes all crash data.
     */
    public static boolean shouldUpload;

    public final Context context;
    /**
     * Counts the crashes in this process that got past the pre-handlers. It separates the first
     * frequent crash, which exits, from later ones, which defer to the previous handler.
     */
    @VisibleForTesting
    public int crashCount = 0;

    public List<BaseCollector> collectors;
    /**
     * The handler installed before this one; it is called for repeated frequent crashes.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public CrashUploadScheduler crashRecorder;
    public AppEnvironment config;

    /**
     * Static accessors let the anonymous runnables below reach instance members through a handler
     * reference.
     */
    public static Context getContext(CrashHandler handler) {
        return handler.context;
    }

    public static void sendReportFor(CrashHandler handler, CrashStore crashStore, CommonUtils.CrashType type) {
        handler.sendReport(crashStore, type);
    }

    public static AppEnvironment getConfig(CrashHandler handler) {
        return handler.config;
    }

    public static CrashUploadScheduler getRecorder(CrashHandler handler) {
        return handler.crashRecorder;
    }

    public static void startRecording(CrashHandler handler) {
        handler.initNdk();
    }

    public CrashHandler(Context context, AppEnvironment config) {
        this.context = context;
        this.config = config;
        this.collectors = config.getAllCollectors();
    }

    /**
     * True only when the stored last crash is in the past and less than one minute ago; a stored
     * time in the future gives false.
     */
    public static boolean isCrashTooFrequent(Context context) {
        long lastCrashTime = CrashPrefs.getLong(context, "l_crash_time", 0L);
        long now = System.currentTimeMillis();
        return now > lastCrashTime
                && now - lastCrashTime < TimeUnit.MINUTES.toMillis(1L);
    }

    public static long getLastCrashTime(Context context) {
        return CrashPrefs.getLong(context, "l_crash_time", 0L);
    }

    /**
     * A call from another thread returns without setting installed, so a later call on the main
     * thread can still install.
     */
    public static void install(AppEnvironment config) {
        // Only install on the main thread
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return;
        }
        // Only install once
        if (installed) {
            return;
        }
        installed = true;
        instance = new CrashHandler(config.getApplication(), config);
        instance.registerHandlers();
    }

    public static void installIfNotUploadProcess(AppEnvironment config) {
        if (isUploadProcess(config.getCurrentProcessName())) {
            return;
        }
        install(config);
    }

    /**
     * A null name falls back to CommonUtils.getProcessName, and only an exact match with the
     * upload process name counts.
     */
    public static boolean isUploadProcess(String processName) {
        if (processName == null) {
            processName = CommonUtils.getProcessName();
        }
        return !TextUtils.isEmpty(processName)
                && "org.zalronor.crash".equals(processName);
    }

    public static void putUploadBean(Intent intent, CommonUtils.CrashType crashType, CrashStore crashStore, AppEnvironment config) {
        intent.putExtra("upload_bean", buildUploadBean(crashType, crashStore, config));
    }

    /**
     * Copies the server, app identity, version, client and channel values from config and attaches
     * the store.
     */
    public static UploadBean buildUploadBean(CommonUtils.CrashType crashType, CrashStore crashStore, AppEnvironment config) {
        UploadBean uploadBean = new UploadBean();
        uploadBean.serverUrl = config.getServerUrl();
        uploadBean.appLabel = config.getAppLabel();
        uploadBean.crashTag = CommonUtils.buildCrashTag(config.getAppPackageName(), crashType);
        uploadBean.versionName = config.getAppVersionName();
        uploadBean.versionCode = String.valueOf(config.getVersionCode());
        uploadBean.clientId = HeraCrashConfig.safeGetClientId(config);
        uploadBean.channelId = HeraCrashConfig.safeGetChannelId(config);
        uploadBean.crashStore = crashStore;
        return uploadBean;
    }

    public static void reportNative(Throwable throwable) {
        instance.reportThrowable(throwable);
    }

    public static void uploadCustomCollectors(Set<CustomCollector> customCollectors) {
        instance.runCustomCollectorsAsync(customCollectors);
    }

    /**
     * Does nothing for a null or empty set. Otherwise the collectors run on a new thread against a
     * fresh timestamp folder, working on a copy of the set, and the result is uploaded directly
     * through CrashUploader rather than the service.
     */
    private void runCustomCollectorsAsync(final Set<CustomCollector> customCollectors) {
        if (customCollectors == null || customCollectors.isEmpty()) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                CrashStore crashStore = new CrashStore(CrashDirectories.createTimestampDir(getContext(CrashHandler.this)), null);
                Set<CustomCollector> localSet = new HashSet<>(customCollectors);
                for (CustomCollector collector : localSet) {
                    collector.onHandle(crashStore);
                }
                new CrashUploader(getContext(CrashHandler.this), buildUploadBean(CommonUtils.CrashType.SILENT, crashStore, getConfig(CrashHandler.this))).upload();
            }
        }).start();
    }

    private void initNdk() {
        try {
            // The native module is loaded by reflection, so its absence is tolerated. Its init
            // receives the ndk_crash path, which listLogFiles later reads for ".log" files.
            Class<?> ndkClass = Class.forName("org.zalronor.crash.ndk.HeraCrashNDK");
            ndkClass.getDeclaredMethod("init", Context.class, String.class, String.class).invoke(ndkClass, context, CrashDirectories.getNdkCrashDir(context).getAbsolutePath(), CommonUtils.getProcessName());
        } catch (ClassNotFoundException e) {
            // ndk module not included
        } catch (Throwable e) {
            ignoreError(e);
        }
    }

    private void registerHandlers() {
        // This is called from install(), which runs on the main thread
        startTimeSec = System.currentTimeMillis() / 1000L;
        startUptimeSec = SystemClock.uptimeMillis() / 1000L;
        // The previous handler is saved before this one replaces it, so handleCrash can delegate
        // to it later.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        crashRecorder = new CrashUploadScheduler(context, config);

        // Posted to the main looper, so the version check and background setup run after install
        // returns rather than inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                int versionCode = getConfig(CrashHandler.this).getVersionCode();
                // When updateAppVersion returns false, an upload check is scheduled for five
                // seconds later; otherwise the current time is saved as the upload time.
                shouldUpload = CrashPrefs.updateAppVersion(getContext(CrashHandler.this), getConfig(CrashHandler.this).getAppVersionName(), versionCode);
                if (!shouldUpload) {
                    getRecorder(CrashHandler.this).scheduleCheck(5000L);
                } else {
                    CrashPrefs.saveUploadTime(getContext(CrashHandler.this), System.currentTimeMillis());
                }
                HandlerThread handlerThread = new HandlerThread("hera_install_thread");
                handlerThread.setPriority(1);
                handlerThread.setDaemon(false);
                handlerThread.start();

                Handler delayHandler = new Handler(handlerThread.getLooper());
                // Native capture starts first on this thread, and cleanup is queued thirty seconds
                // behind it.
                delayHandler.post(new Runnable() {
                    public void run() {
                        startRecording(CrashHandler.instance);
                    }
                });
                delayHandler.postDelayed(new Runnable() {
                    public void run() {
                        try {
                            CrashDirectories.cleanOldDirs(getContext(CrashHandler.this));
                            if (shouldUpload) {
                                CrashDirectories.cleanAllCrashData(getContext(CrashHandler.this));
                            }
                        } catch (Throwable t) {
                            //ignored
                        }
                        // The looper is quit whether or not cleanup threw, which ends the thread.
                        handlerThread.getLooper().quit();
                    }
                }, TimeUnit.SECONDS.toMillis(30L));
            }
        });
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("hera.process", "CRASH LOG START...");
        if (thread != null) {
            Log.e("hera.process", "{STACK_TRACE=" + thread.getId(), throwable);
        } else {
            Log.e("hera.process", "{STACK_TRACE=", throwable);
        }

        // EXIT stays the default, so if handleCrash throws, the process is still killed; the
        // failure is logged as an event only when debug events are enabled.
        InterceptorResult result = InterceptorResult.EXIT;
        try {
            result = handleCrash(thread, throwable);
        } catch (Throwable throwable2) {
            if (config.isDebugEventEnable()) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("name_s", "error");
                    bundle.putString("process_s", CommonUtils.getProcessName());
                    bundle.putString("type_s", throwable2.getClass().getName());
                    EventLogger2.logEvent(67247477, bundle);
                } catch (Throwable t) {
                    //ignored
                }
            }
        }
        Log.e("hera.process", "CRASH LOG END...");

        switch (result) {
            case EXIT:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            // CONTINUE pauses three seconds after the report was sent and then kills the process;
            // SKIP returns and leaves the process to any handler that was called.
            case CONTINUE:
                try {
                    Thread.sleep(3000L);
                } catch (Throwable t) {
                    //ignored
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case SKIP:
            default:
                break;
        }
    }

    @VisibleForTesting
    public void recordCrashFrequency(long interval, boolean isFrequentCrash) {
        String processName = CommonUtils.getProcessName();
        int count = CrashPrefs.getInt(this.context, "crash_frequent_count_" + processName, 0);
        int newCount = isFrequentCrash ? count + 1 : 0;
        CrashPrefs.putInt(this.context, "crash_frequent_count_" + processName, newCount);
        if (newCount <= 10) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("process_s", processName);
                bundle.putLong("interval_l", interval);
                EventLogger2.logEvent(67301749, bundle);
            } catch (Throwable t) {
                //ignored
            }
        }
    }

    @VisibleForTesting
    public InterceptorResult handleCrash(Thread thread, Throwable throwable) {
        // The previous crash time is read before the new one is saved, so interval is the gap
        // since the last crash. With no stored time, the interval is the full current time, which
        // counts as not frequent.
        long now = System.currentTimeMillis();
        long lastCrashTime = CrashPrefs.getLong(context, "l_crash_time", 0L);
        CrashPrefs.saveCrashTime(context, now);
        long interval = now - lastCrashTime;
        // A gap of 10,000 ms or less marks the crash as frequent; for example, crashes 8 s apart
        // skip report collection.
        boolean isFrequentCrash = interval <= 10000L;
        recordCrashFrequency(interval, isFrequentCrash);

        // Pre-handlers run even for frequent crashes, and any SKIP returns before crashCount
        // changes.
        InterceptorResult preResult = runPreHandlers(thread, throwable);
        if (preResult == InterceptorResult.SKIP) {
            return InterceptorResult.SKIP;
        }

        crashCount++;

        // The normal path collects, sends, saves locally and then runs post-handlers, so
        // sendReport receives the fully collected store.
        if (throwable != null && !isFrequentCrash) {
            CrashStore crashStore = collectReport(thread, throwable);
            sendReport(crashStore, CommonUtils.CrashType.NORMAL);
            saveCrashFiles(crashStore);
            runPostHandlers();
            return InterceptorResult.CONTINUE;
        }

        // For a frequent crash, the first in this process exits. Later ones go to the previous
        // handler, unless it is also a CrashHandler, and return SKIP.
        if (crashCount == 1) {
            return InterceptorResult.EXIT;
        }

        if (defaultHandler != null && !(defaultHandler instanceof CrashHandler)) {
            defaultHandler.uncaughtException(thread, throwable);
        }
        return InterceptorResult.SKIP;
    }

    /**
     * Copies logcat and a built crash log into crash/<store folder name>. The memory store is cast
     * to CrashMemoryStore, and any error silently ends the save.
     */
    private void saveCrashFiles(CrashStore crashStore) {
        try {
            String dirName = crashStore.getCrashDir().getName();
            File crashDir = new File(CrashDirectories.getCrashDir(context, true), dirName);
            if (!crashDir.exists() && !crashDir.mkdir()) {
                return;
            }

            try {
                byte[] logcat = crashStore.getMemoryStore().getFile("logcat.txt");
                if (logcat != null) {
                    CommonUtils.writeBytes(logcat, new File(crashDir, "logcat.txt"));
                }
            } catch (Throwable t) {
                //ignored
            }

            CommonUtils.writeBytes(((CrashStore.CrashMemoryStore) crashStore.getMemoryStore()).buildCrashLog(), new File(crashDir, "crash.log"));
        } catch (Throwable t) {
            //ignored
        }
    }

    /**
     * Every collector is asked, even after one requests exit or skip, and a collector that throws
     * counts as CONTINUE. An EXIT request kills the process right after the loop, which takes
     * precedence over SKIP.
     */
    private InterceptorResult runPreHandlers(Thread thread, Throwable throwable) {
        boolean shouldKill = false;
        boolean shouldSkip = false;
        for (BaseCollector collector : collectors) {
            InterceptorResult result = InterceptorResult.CONTINUE;
            try {
                result = collector.onPreHandle(thread, throwable);
            } catch (Throwable t) {
                //ignored
            }
            switch (result) {
                case CONTINUE:
                    break;
                case EXIT:
                    shouldKill = true;
                    break;
                case SKIP:
                    shouldSkip = true;
                    break;
                default:
                    break;
            }
        }
        if (shouldKill) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return shouldSkip ? InterceptorResult.SKIP : InterceptorResult.CONTINUE;
    }

    @VisibleForTesting
    public CrashStore collectReport(Thread thread, Throwable throwable) {
        CrashStore crashStore = new CrashStore(CrashDirectories.createTimestampDir(context), throwable);
        for (BaseCollector collector : collectors) {
            try {
                collector.onHandle(crashStore, thread, throwable);
            } catch (Throwable t) {
                //ignored
            }
        }
        return crashStore;
    }

    private void runPostHandlers() {
        for (BaseCollector collector : collectors) {
            try {
                collector.onPostHandle();
            } catch (Throwable t) {
                //ignored
            }
        }
    }

    /**
     * When ask-user is enabled, non-silent reports open the upload activity; silent reports, and
     * all reports otherwise, go to the service. markCheckTime runs only if the start call did not
     * throw.
     */
    private void sendReport(CrashStore crashStore, CommonUtils.CrashType crashType) {
        Throwable throwable;
        if (config.isConfirmUploadByAskUser() && crashType != CommonUtils.CrashType.SILENT) {
            // Show upload confirmation dialog
            Intent intent = new Intent(context, HeraCrashUploadActivity.class);
            intent.addFlags(268435456);
            putUploadBean(intent, crashType, crashStore, config);
            try {
                context.startActivity(intent);
                crashRecorder.markCheckTime();
            } catch (Throwable t) {
                throwable = t;
                //ignored
            }
        } else {
            // Start upload service directly
            Intent intent = new Intent(context, HeraCrashService.class);
            putUploadBean(intent, crashType, crashStore, config);
            try {
                context.startService(intent);
                crashRecorder.markCheckTime();
            } catch (Throwable t) {
                throwable = t;
                //ignored
            }
        }
    }

    /**
     * Throwables from inner classes of the native module are reported at once as NATIVE. Others
     * are sent as SILENT on a new thread, only when CrashPrefs reports privacy agreed, followed by
     * a check scheduled twenty seconds later.
     */
    private void reportThrowable(final Throwable throwable) {
        if (throwable.getClass().getName().startsWith("org.zalronor.crash.ndk.HeraCrashNDK$")) {
            sendReport(collectReport(Thread.currentThread(), throwable), CommonUtils.CrashType.NATIVE);
        } else if (CrashPrefs.isPrivacyAgreed(context)) {
            new Thread(new Runnable() {
                public void run() {
                    CrashStore crashStore = collectReport(null, throwable);
                    sendReportFor(CrashHandler.this, crashStore, CommonUtils.CrashType.SILENT);
                    getRecorder(CrashHandler.this).scheduleCheck(20000L);
                }
            }).start();
        }
    }

    public static void ignoreError(Throwable throwable) {
        //do nothing
    }
}
