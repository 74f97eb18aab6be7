/*
 * Process-wide singleton that connects the app to update checking, reporting and cleanup. init
 * stores the application context and config, registers receivers, and in the persist process
 * schedules a delayed background pass that logs version upgrades, clears old files and schedules
 * cleanup for stored update info. As a BroadcastReceiver it turns each update-data broadcast into
 * self-update or download work and logs a summary event. Query methods go through
 * NoxInfoRepository, and checkAndUpdate either acts on cached info at once or routes a fresh
 * check's result code to an update, a toast or the fallback. appContext and config are set only in
 * init, so most paths need init to have run first.
 */
package com.miralor.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.miralor.ContextSafeAction;
import com.miralor.DeepLinkHandler;
import com.miralor.NoxImageLoader;
import com.miralor.NoxUpdateAction;
import com.miralor.R;
import com.miralor.data.NoxInfo;
import com.miralor.data.NoxInfoRepository;
import com.miralor.update.DownloadManager;
import com.miralor.update.NeptuneDownloader;
import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;
import com.miralor.update.UpdateInitializer;
import com.miralor.update.UpdateValidator;
import nox.install2.ApkFileHelper;
import nox.install2.EventBundles;
import nox.install2.EventLogger2;
import nox.notification.NotificationHelper2;
import nox.toast.ToastHelper;
import nox.update.PackageAddedReceiver;
import nox.update.UpdateActionReceiver;
import nox.update2.UpdateChecker;
import nox.update2.UpdateFactory;
import nox.util.PrefHelper;
import nox.util.ScheduledTask;
import nox.util.TaskContinuation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.dorravio.library.AppUpdateHelper;
import org.dorravio.library.AppUpdateInfo;
import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.PackageInfoUtil;
import org.dorralor.config.NoxInitConfig;

public class NoxCore extends BroadcastReceiver {

    /**
     * Created eagerly and returned by getInstance; static helpers such as onUpdateInfo and
     * cleanExpiredFiles reach the config and scheduler through it.
     */
    public static NoxCore instance = new NoxCore();
    /**
     * Set only by init; cleanExpiredFiles and the cleanup task use it without a null check, so
     * they require a completed init, while handleDeepLink checks it first.
     */
    public NoxInitConfig config;
    public Context appContext;
    /**
     * Token for the pending delayed cleanup; each scheduleCleanupTask call cancels the previous
     * token before making a new one, so a newer schedule replaces the older pending cleanup.
     */
    public CancellationTokenSource cancellationTokenSource;
    public UpdateFactory.Builder updateCheckManager = new UpdateFactory.Builder(new UpdateFactory.DefaultProvider());
    /**
     * Checker built once at construction from the default-provider builder and used by
     * checkAndUpdate for manual checks.
     */
    public UpdateChecker updateCheckFlow = updateCheckManager.build().create();

    public static NoxCore getInstance() {
        return instance;
    }

    public NoxInitConfig getConfig() {
        return config;
    }

    /**
     * Returns silently on a null app or null config but throws when the config has no image
     * loader, so both fields are set only for a usable config.
     */
    public void init(final Application app, NoxInitConfig config1) {
        if (app == null) {
            return;
        }
        if (config1 == null) {
            return;
        }
        if (config1.getImageLoader() == null) {
            throw new IllegalArgumentException("image loader is not init");
        }
        appContext = app;
        config = config1;
        // Registered in every process; checkAndUpdate later asks it for the current activity when
        // its own context can no longer be used.
        ActivityTracker.register(app);
        // Only the persist process gets the package-added receiver, the delayed pass and the
        // update-data receiver; UpdateActionReceiver at the end is registered in every process.
        if (BaseXalContext.isPersistProcess()) {
            PackageAddedReceiver.register(app);
            // The one-second delay on the background executor keeps pref reads, event logging and
            // package lookups off the caller's thread; the returned task is not kept.
            Task.delay(TimeUnit.SECONDS.toMillis(1)).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    int versionCode = BaseXalContext.getVersionCode();
                    // Version code recorded on an earlier run, default 0, so a first launch always
                    // differs from the current code and is written below.
                    int ret = PrefHelper.getInt(getAppContext(NoxCore.this), "s_k_h_a_u_e_v", 0);
                    if (ret != versionCode) {
                        long lastVersion = XalContext.getLastLastUpdateInstallVersionCode();
                        // Logged only when a previous install version is known and lower; e.g.
                        // last 41 and current 42 logs, while last 0 or last 42 does not.
                        if (lastVersion < versionCode && lastVersion > 0) {
                            EventLogger2.logEvent(67285109,
                                    EventBundles.upgradeBundle("upgrade",
                                            XalContext.getDefaultChannelId(),
                                            PackageInfoUtil.getSelfInstallerPackageName(getAppContext(NoxCore.this)),
                                            lastVersion,
                                            versionCode,
                                            getAppContext(NoxCore.this).getPackageName()), false);
                            reportUpgradeIfNeeded(getAppContext(NoxCore.this), versionCode);
                        }
                        // Written whether or not an upgrade was logged, so this block runs once
                        // per version change.
                        PrefHelper.putInt(getAppContext(NoxCore.this), "s_k_h_a_u_e_v", versionCode);
                    }
                    cleanUpOnStart(getAppContext(NoxCore.this));

                    // Only stored info with flags above -1 leads to onUpdateInfo and a possible
                    // cleanup.
                    UpdateInfo info = UpdateInfoStore.load(app, app.getPackageName());
                    if (info.flags > -1) {
                        onUpdateInfo(app, info);
                    }
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);

            // NoxCore itself receives the update-data broadcast; RECEIVER_NOT_EXPORTED keeps other
            // apps from delivering it.
            ContextCompat.registerReceiver(app, this, new IntentFilter(AppUpdateHelper.ACTION_APK_UPDATE_DATA_RECEIVED),
                    ContextCompat.RECEIVER_NOT_EXPORTED);

            UpdateInitializer.init(appContext);
        }
        UpdateActionReceiver.register(app);
    }

    //检测过期文件
    public static void cleanExpiredFiles(Context context) {
        // Daily throttle: e.g. a check 25 hours ago clears files and stores the new time, 23 hours
        // ago does nothing; the time advances only when a downloader is configured.
        long lastCheckTime = PrefHelper.getLong(context, "pref_file_expired_time", 0L);
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > TimeUnit.DAYS.toMillis(1)) {
            NoxCore core = getInstance();
            NoxInitConfig config1 = core.getConfig();
            NeptuneDownloader downloader = config1.getDownloader();
            if (downloader != null) {
                downloader.clearUnUsedFiles(context);
                PrefHelper.putLong(context, "pref_file_expired_time", System.currentTimeMillis());
            }
        }
    }

    /**
     * Static accessor used by the anonymous continuation in init to read the instance's
     * application context.
     */
    public static Context getAppContext(NoxCore core) {
        return core.appContext;
    }

    public static void reportUpgradeIfNeeded(Context appContext, int versionCode) {
        reportUserUpgrade(appContext, versionCode);
    }

    public static void reportUserUpgrade(Context appContext, int versionCode) {
        String packageName = appContext.getPackageName();
        // Flags of -1 mean no stored update info for this package, so there is nothing to report.
        if (UpdateInfoStore.getFlags(appContext, packageName) == -1) {
            return;
        }
        int installedVersionCode = UpdateInfoStore.getVersionCode(appContext, packageName);
        // Reported only when a target version is stored and the running version has reached it;
        // e.g. stored 42 with running 42 or 43 reports, running 41 does not.
        if (installedVersionCode > 0 && versionCode >= installedVersionCode) {
            String channel = XalContext.getDefaultChannelId();
            String installerPackageName = appContext.getPackageManager().getInstallerPackageName(packageName);
            long updateTime = PackageInfoUtil.getPackageUpdateTime(appContext, packageName);
            // An install older than one hour (3,600,000 ms) is treated as stale: its stored info
            // is cleared without logging.
            if (System.currentTimeMillis() - updateTime > 1000 * 60 * 60) {
                UpdateInfoStore.clear(appContext, packageName);
                return;
            }
            EventLogger2.logEvent(67285109,
                    EventBundles.upgradeBundle("user_upgrade",
                            channel,
                            installerPackageName,
                            XalContext.getLastLastUpdateInstallVersionCode(),
                            versionCode,
                            packageName), false);
            // Both the local store and AppUpdateHelper's record are cleared after logging, so the
            // same upgrade is not reported again.
            UpdateInfoStore.clear(appContext, packageName);
            AppUpdateHelper.clearAppUpdateInfo(appContext, packageName);
        }
    }

    public static void onUpdateInfo(Context context, UpdateInfo update) {
        // A package that is not installed throws NameNotFoundException, which is swallowed, so no
        // cleanup is scheduled for it.
        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(update.packageName, 0);
            NoxInfo info = new NoxInfo(update, packageInfo);
            NoxCore.getInstance().scheduleCleanup(context, info);
        }catch (PackageManager.NameNotFoundException e){
            // package not existed
        }
    }

    public static void cleanUpOnStart(Context context) {
        // Start-up cleanup consists only of the daily expired-file check.
        cleanExpiredFiles(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The broadcast is handled on a background task, so list loading, download setup and
        // logging do not run inside onReceive itself.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String action = intent.getAction();
                // Any other action falls through and does nothing.
                if (TextUtils.equals(AppUpdateHelper.ACTION_APK_UPDATE_DATA_RECEIVED, action)) {
                    // The boolean extra selects the "manual" or "auto" source label; the int and
                    // long extras default to 0 and only feed the logged event.
                    String source = intent.getBooleanExtra("extra_m", false) ? "manual" : "auto";
                    int code = intent.getIntExtra("extra_e", 0);
                    long bytes = intent.getLongExtra("extra_d", 0);
                    // Loading the list also resyncs each package's stored info whose signature
                    // changed, before downloads are started below.
                    List<UpdateInfo> list = getAppUpdateList(NoxCore.this);
                    int successCount = reportUpdateResults(context, list, source);
                    boolean containsCurrentPackage = containsCurrentPackage(context, list);
                    EventLogger2.logEvent(67297653,
                            EventBundles.updateEndBundle(source, code, bytes, successCount, containsCurrentPackage, 0), true);
                }
                return null;
            }
        });
    }

    public boolean containsCurrentPackage(Context context, List<UpdateInfo> list) {
        // Returns true at the first entry whose package name equals this app's.
        for (UpdateInfo info : list) {
            if (info.packageName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every entry counts as a success, so the result is the list size, 0 when empty; this app's
     * own entry goes to handleSelfUpdate and all other entries are downloaded together.
     */
    public int reportUpdateResults(Context context, List<UpdateInfo> list, String source) {
        int successCount = 0;
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        if (!list.isEmpty()) {
            successCount = list.size();
            List<UpdateInfo> downloads = new ArrayList<>();
            for (UpdateInfo updateInfo : list) {
                if (updateInfo.packageName.equals(context.getPackageName())) {
                    downloadManager.handleSelfUpdate(updateInfo.packageName, source);
                    continue;
                }
                downloads.add(updateInfo);
            }
            if (!downloads.isEmpty()) {
                // Downloads are prepared before they are started, on the same list.
                downloadManager.prepareDownloads(downloads);
                downloadManager.startDownloads(downloads, source);
            }
        } else {
            // With no updates, the app's stored info is cleared and handleSelfUpdate is still
            // called for its own package.
            UpdateInfoStore.clear(context, context.getPackageName());
            downloadManager.handleSelfUpdate(context.getPackageName(), source);
        }
        return successCount;
    }

    /**
     * Wraps each AppUpdateInfo as UpdateInfo and returns all of them; when a computed signature
     * differs from the saved one, the package's download is removed and its pref file cleared
     * before the new info is saved, while an unchanged signature leaves stored state and downloads
     * as they are.
     */
    private List<UpdateInfo> loadAppUpdateList() {
        List<AppUpdateInfo> appUpdateInfos = AppUpdateHelper.getAppUpdateInfos(appContext);
        List<UpdateInfo> list = new ArrayList<>();

        for (AppUpdateInfo appUpdateInfo : appUpdateInfos) {
            UpdateInfo up = new UpdateInfo(appUpdateInfo);
            list.add(up);
            String pkgName = up.packageName;
            String prefFileName = UpdateInfoStore.getSharedPrefName(pkgName);
            String savedSignature = UpdateInfoStore.getSignature(appContext, pkgName);
            String signature = UpdateInfoStore.computeSignature(up);
            if (!signature.equals(savedSignature)) {
                DownloadManager.getInstance(appContext).removeDownload(appContext, pkgName);
                SharedPref.clear(appContext, prefFileName);
                UpdateInfoStore.save(appContext, up);
            }

        }
        return list;
    }

    public static List<UpdateInfo> getAppUpdateList(NoxCore core) {
        // Static bridge to the private loader, used by onReceive and the manual-check callback.
        return core.loadAppUpdateList();
    }

    private void scheduleCleanupTask(Context context, final NoxInfo info) {
        // Nothing is scheduled for an entry with no stored update (flags -1) or one that can still
        // update; only an entry that can no longer update gets cleaned up.
        if (info.flags == -1) {
            return;
        }
        if (info.canUpdate()) {
            return;
        }
        if (cancellationTokenSource != null) {
            cancellationTokenSource.cancel();
        }
        cancellationTokenSource = new CancellationTokenSource();
        // Deletes the APK, cancels this entry's notifications and calls clear on the image loader
        // if one is configured; getConfig() is read when the task runs.
        ScheduledTask tmpTask = new ScheduledTask(context) {
            @Override
            public void run(Context context) {
                ApkFileHelper.deleteApk(context, info);
                NotificationHelper2.cancelAll(context, info);
                NoxImageLoader loader = getConfig().getImageLoader();
                if (loader != null) {
                    loader.clear(context);
                }
            }
        };

        // Runs after ten minutes on the background executor unless a later scheduleCleanupTask
        // call has cancelled the token.
        Task.delay(TimeUnit.MINUTES.toMillis(10))
                .continueWith(new TaskContinuation(tmpTask), Task.BACKGROUND_EXECUTOR, cancellationTokenSource.getToken());

    }

    public void scheduleCleanup(Context context, NoxInfo info) {
        scheduleCleanupTask(context, info);
    }

    /**
     * True only when the repository has an entry whose NoxInfo can update, after doUpdate has run
     * on the calling thread; no validator check is made here.
     */
    public boolean tryDoUpdate(Context context, String packageName, @NonNull NoxUpdateAction updateAction) {
        Pair<NoxInfo, UpdateInfo> ret = NoxInfoRepository.query(context, packageName);
        if (ret == null) {
            return false;
        }
        NoxInfo info = ret.first;
        boolean canUpdate = info != null && info.canUpdate();
        if (canUpdate) {
            updateAction.doUpdate(info);
            return true;
        }
        return false;
    }

    public boolean hasUpdateForSelf(Context context) {
        Pair<NoxInfo, UpdateInfo> info = NoxInfoRepository.query(context, context.getPackageName());
        if (info == null) {
            return false;
        }

        // Requires both that the info can update and that UpdateValidator accepts a key built from
        // the stored UpdateInfo.
        NoxInfo noxInfo = info.first;
        boolean updatable = noxInfo.canUpdate();
        if (!updatable) {
            return false;
        }
        UpdateInfo updateInfo = info.second;
        UpdateValidator.UpdateKey updateKey = UpdateValidator.createKey(updateInfo);

        boolean isNewVersion = UpdateValidator.getInstance(context).isValid(updateKey);
        return isNewVersion && noxInfo.canUpdate();
    }

    /**
     * Handlers are tried in order: config, then market, then web view; the first returning true
     * wins, and info without a deep link returns false at once.
     */
    public boolean handleDeepLink(Context context, NoxInfo action) {
        boolean hasDeepLink = action.hasDeepLink();
        if (!hasDeepLink) {
            return false;
        }

        if (config != null) {
            boolean result = config.handleDeepLink(context, action);
            if (result) {
                return true;
            }
        }
        boolean isMarketUrl = new DeepLinkHandler.MarketDeepLinkHandler().handleDeepLink(context, action, action.action);
        if (isMarketUrl) {
            return true;
        }
        return new DeepLinkHandler.GWebViewDeepLinkHandler().handleDeepLink(context, action, action.action);
    }

    public void checkAndUpdate(Context context, String packageName, @NonNull NoxUpdateAction updateAction,
                               ContextSafeAction<List<UpdateInfo>> listAction,
                               @NonNull ContextSafeAction<Context> fallback) {

        // The toast is shown before any lookup, even when the cached path below returns early.
        ToastHelper.showManualCheckToast(context);
        // Overwrites the shared static callback left by any earlier call.
        ActionHolder.callback = fallback;
        Pair<NoxInfo, UpdateInfo> updateInfoPair = NoxInfoRepository.query(context, packageName);
        if (updateInfoPair != null) {
            NoxInfo ni = updateInfoPair.first;
            // A stored entry also starts ManualUpdateHelper with the "manual" source, even when
            // the update proceeds from the cache below.
            if (ni.flags != -1) {
                ManualUpdateHelper.checkForUpdates(context.getApplicationContext(), "manual");
            }
            // Cached info that can update is copied field by field into a one-element list for
            // listAction, then doUpdate runs and no network check starts.
            if (ni.canUpdate()) {
                List<UpdateInfo> list = new ArrayList<>();
                list.add(new UpdateInfo(ni.package_name, ni.version_name, ni.version_code, ni.title, ni.flags,
                        ni.download_md5, ni.merged_md5, ni.download_url, ni.action, ni.image_url, ni.notification_image_url,
                        ni.style, ni.text, ni.notification_title, ni.notification_text, ni.label, ni.icon, ni.button, ni.download_size, ni.msgTimestamp));
                if (listAction != null) {
                    listAction.call(list);
                }
                updateAction.doUpdate(ni);
                return;
            }
        }
        // Routes by result code: 0 with a non-null list reports the list, then updates or shows
        // the already-latest toast; -1 shows the failure toast; any other code, or 0 with no list,
        // calls fallback.
        final ContextSafeAction<Pair<Integer, List<UpdateInfo>>> action2 = new ContextSafeAction<Pair<Integer, List<UpdateInfo>>>(context.getApplicationContext()) {
            @Override
            public void perform(Context ctx, Pair<Integer, List<UpdateInfo>> param) {
                if (param.second != null && param.first == 0) {
                    if (listAction != null) {
                        listAction.call(param.second);
                    }
                    if (param.second == null || param.second.isEmpty()) {
                        ToastHelper.showAlreadyLatestToast(ctx, null);
                        return;
                    }
                    // Looked up again after the check instead of taking an entry from the returned
                    // list; finding no entry is also shown as already latest.
                    Pair<NoxInfo, UpdateInfo> ret = NoxInfoRepository.query(ctx, packageName);
                    if (ret == null) {
                        ToastHelper.showAlreadyLatestToast(ctx, null);
                        return;
                    }
                    updateAction.doUpdate(ret.first);
                } else if (param.first == -1) {
                    final Context context1 = ctx.getApplicationContext();
                    // UI_THREAD_EXECUTOR runs the failure toast on the main thread.
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            Toast.makeText(context1, context1.getString(R.string.app_update_manual_check_fail_toast), Toast.LENGTH_SHORT).show();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    fallback.call(ctx);
                }
            }
        };


        updateCheckFlow.checkUpdate(context, "manual", new UpdateChecker.ResultCallback() {
            @Override
            public void onResult(boolean ok, int code, Object data) {
                // On success the list is reloaded so stored per-package info is resynced before
                // the handler runs.
                if (ok) {
                    getAppUpdateList(NoxCore.this);
                }
                List<UpdateInfo> updates = null;
                // data is used as the update list only when it is a List; otherwise the handler
                // gets null.
                if (data != null && data instanceof List) {
                    updates = (List<UpdateInfo>) data;
                }
                // When action2 can no longer run on its original context, it retries with the
                // tracker's current activity; with no activity the result is dropped.
                if (action2.canCallSafely()) {
                    action2.call(new Pair<Integer, List<UpdateInfo>>(code, updates));
                } else {
                    Activity activity = ActivityTracker.getCurrentActivity();
                    if (activity != null) {
                        action2.tryWithOtherContext(activity, new Pair<Integer, List<UpdateInfo>>(code, updates));
                    }
                }
            }
        });
    }

    /**
     * Checks only the validator, not canUpdate, and returns the stored NoxInfo or null.
     */
    public NoxInfo getUpdatableInfo(Context context, String packageName) {
        Pair<NoxInfo, UpdateInfo> pair = NoxInfoRepository.query(context, packageName);
        if (pair == null) return null;
        UpdateInfo updateInfo = pair.second;
        UpdateValidator.UpdateKey updateKey = UpdateValidator.createKey(updateInfo);
        UpdateValidator checker = UpdateValidator.getInstance(context);
        if (!checker.isValid(updateKey)) {
            return null;
        }
        return pair.first;
    }

    public Context getContext() {
        // Taken from BaseXalContext, not from appContext, so it does not depend on init.
        return BaseXalContext.getContext();
    }

    public void sendMainActivityBroadcast() {
        Context context = getContext();
        Intent intent = new Intent("org.neptune.act.mainactivity.start");
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Fallback action that shows the no-update toast using the first argument's application
     * context; the second Context argument is ignored.
     */
    public static class NoUpdateToastAction extends ContextSafeAction<Context> {

        public NoUpdateToastAction(Context context) {
            super(context);
        }

        @Override
        public void perform(Context activity, Context ctx) {
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.app_update_manual_check_no_update_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
