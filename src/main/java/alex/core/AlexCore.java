/*
 * Central singleton of the analytics core: it owns four channels, builds events from caller
 * bundles and routes them to a channel, and turns system broadcasts into flushes, upload requests
 * and flag bundles. initialize builds the tracker on the caller's thread, then posts the rest of
 * setup to the dispatcher. That setup registers a broadcast receiver, gathers parameter names,
 * records install and version state, and only then sets initialized and asks every channel to
 * flush. The receiver and processTracker share the screen timestamps and the channels. buildEvent
 * reads tracker, so initialize must run before trackEvent.
 */
package alex.core;

import alex.channel.AbChannel;
import alex.channel.PbChannel;
import alex.channel.SimplifyChannel;
import alex.channel.UploadChannel;
import alex.params.ParamConstants;
import alex.stats.StatsReporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.AlexEventsConstant;
import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.ThresholdChecker;
import org.zenlatec.analytics.biz.AlexLogger;
import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.biz.core.domain.LogData;
import org.zenlatec.analytics.utils.AlexCheckUtils;
import org.zenlatec.analytics.utils.AnalyticsStore;
import org.zenlatec.analytics.utils.DateUtils;
import org.zenlatec.analytics.utils.NetworkTypeUtils;
import org.zenlatec.analytics.utils.PrefsHelper;
import org.obvabex.common.env.LibrarySupply;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.net.NetworkInfoUtil;
import org.obvabex.common.utils.ObfuscationUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class AlexCore {

    /**
     * Lazy-holder idiom: the instance is created when Holder is first loaded, on the first
     * getInstance call, and JVM class initialization guarantees exactly one instance even when the
     * first calls are concurrent.
     */
    public static class Holder {
        public static final AlexCore instance = new AlexCore();

        public static AlexCore getInstance() {
            return instance;
        }
    }

    /**
     * Becomes true only inside the posted setup task after initSystem returns; volatile so the
     * early check in initialize on other threads sees that write.
     */
    public volatile boolean initialized;

    /**
     * Assigned by initialize on the caller's thread before setup is posted; buildEvent and the
     * receiver read its version and channel data.
     */
    public ConfigBuilderWrapper tracker;

    /**
     * collectStatus copies this list before iterating, so additions and removals made meanwhile do
     * not change the loop it runs.
     */
    public List<Alex.InitCallback> initCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Holds the latest count per key from addPendingCount; a put replaces any earlier count for
     * the same key rather than adding to it.
     */
    public SparseIntArray pendingCounts = new SparseIntArray();

    /**
     * Filled during setup with the values of public String constants whose field names start with
     * EVENT_PARAM; the synchronized wrapper is written from the dispatcher task.
     */
    public Set<String> eventParamNames = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Elapsed-realtime stamp set during setup when a display is already on; screen-off uses it
     * only when lastScreenOnTime is zero and then resets it to 0, so it covers the first screen-on
     * period that no broadcast announced.
     */
    public AtomicLong screenOnSince = new AtomicLong(0);
    /**
     * Elapsed-realtime stamp of the latest screen-on broadcast, stored only when screen-on
     * duration tracking is enabled; zero means no pending stamp, and screen-off resets it after
     * use.
     */
    public AtomicLong lastScreenOnTime = new AtomicLong(0);

    /**
     * dispatcher takes general events and also runs posted tasks such as setup and callback
     * removal; eventSender takes events from two specific modules, logWriter takes LogData and
     * counter takes numbered upload requests.
     */
    public PbChannel dispatcher =  PbChannel.create();
    public AbChannel eventSender = AbChannel.create();
    public SimplifyChannel logWriter = SimplifyChannel.create();
    public UploadChannel counter = UploadChannel.create();

    /**
     * Handles the a_bg_cad_key flag bundles built by handleProcessBundle and by the screen-off and
     * screen-on branches of the receiver.
     */
    public LifecycleReporter processTracker = new LifecycleReporter();

    private AlexCore() {
        /* Private constructor to avoid external instantiating. */
    }

    public static AlexCore getInstance() {
        return Holder.getInstance();
    }

    /**
     * Returns at once when the master switch is off or setup already finished; a tracker
     * constructor failure is rethrown unchecked on the caller's thread, before anything is posted.
     */
    public void initialize(String appId) {
        if (!AlexThreshold.ENABLE_ALEX.isEnable()) {
            return;
        }

        if (initialized) {
            return;
        }

        try {
            tracker = new ConfigBuilderWrapper(appId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        dispatcher.postTask(new Runnable() {

            @Override
            public void run() {

                // A second initialize call can pass the outer check before the first task sets the
                // flag; this check lets a task that runs after setup finished return without
                // repeating it.
                if (initialized) {
                    return;
                }

                initSystem();

                // Set only after initSystem returns; if initSystem throws, the flag stays false
                // and the flush requests below are not made.
                initialized = true;

                dispatcher.requestFlush("init");
                eventSender.requestFlush("init");
                logWriter.requestFlush("init");
                // counter gets code 0 here, 1 on screen-on, 2 from the 0x2 process flag and 3 when
                // a network becomes available.
                counter.enqueueUpload(0);

                //续写最新的初始化统计
                PrefsHelper.saveInt("_count_is_t", PrefsHelper.getInt("_count_is_t", 0) + 1);
            }

            private void initSystem() {

                // Threshold switches are initialized before any later setup step or receiver
                // branch reads them.
                AlexThreshold.init();

                final Context package_ = BaseXalContext.getContext();

                // One receiver handles screen-on, screen-off, connectivity and, when the heartbeat
                // switch is on, clock-tick actions, each registered with its own filter.
                SystemEventReceiver receiver = new SystemEventReceiver();
                IntentFilter screenIntent = new IntentFilter(Intent.ACTION_SCREEN_ON);
                package_.registerReceiver(receiver, screenIntent);

                screenIntent = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                package_.registerReceiver(receiver, screenIntent);

                // A failure here is swallowed so setup continues, only without network-change
                // triggers.
                try {
                    IntentFilter networkIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    package_.registerReceiver(receiver, networkIntent);
                } catch (Exception e) {
                    // Ignored.
                }

                // ACTION_TIME_TICK arrives once a minute and only to receivers registered at
                // runtime; onReceive checks the same switch again before acting on it.
                if (AlexThreshold.ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS.isEnable()) {
                    try {
                        IntentFilter intent = new IntentFilter(Intent.ACTION_TIME_TICK);
                        package_.registerReceiver(receiver, intent);
                    } catch (Exception e) {
                        // Ignored.
                    }
                }

                collectEventParams();

                PackageManager pkgManager = package_.getPackageManager();
                try {
                    PackageInfo packageInfo = pkgManager.getPackageInfo(package_.getPackageName(), 0);
                    // Equal install and update times mean the package was never updated, which
                    // disables online upload; any update enables it, and a failed lookup leaves
                    // the stored setting unchanged.
                    if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) {
                        AnalyticsStore.setOnlineUploadEnabled(false);
                    } else {
                        AnalyticsStore.setOnlineUploadEnabled(true);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Ignored.
                }

                int versionCode = tracker.getVersionCode();
                // The stored launch version only moves up: a versionCode of 42 over a stored 41 is
                // saved and resets session state, while the same or a lower version leaves both
                // untouched.
                if (AnalyticsStore.getLaunchVersionCode() < versionCode) {
                    AnalyticsStore.setLaunchVersionCode(versionCode);
                    AnalyticsStore.resetSessionState();
                }

                /*
                 * 用于处理在启动完成后，屏幕本身就处于点亮状态的情况，此时应该立即记录时间
                 */
                if (isScreenOn(package_)) {
                    // Without this stamp the first screen-off would report a zero duration, since
                    // no screen-on broadcast comes for a screen that was already on.
                    screenOnSince.set(SystemClock.elapsedRealtime());
                }

                AlexLogger.getInstance().countEvent("xalex_res_process");
            }

            private void collectEventParams() {
                collectParamNames(AlexEventsConstant.class);
                collectParamNames(ParamConstants.class);
            }

            // Reads each public String field statically via get(null) and keeps the value only
            // when the field name starts with EVENT_PARAM, so a constant EVENT_PARAM_X with value
            // "x" adds "x"; fields that deny access are skipped.
            private void collectParamNames(Class<?> clss) {
                for (Field f : clss.getFields()) {
                    if (f.getType() != String.class) {
                        continue;
                    }
                    try {
                        String pname = (String) f.get(null);
                        if (f.getName().startsWith("EVENT_PARAM")) {
                            eventParamNames.add(pname);
                        }
                    } catch (IllegalAccessException e) {
                        // Ignored.
                    }
                }
            }
        });
    }

    /**
     * Builds the event on the caller's thread, then routes it: the two module names checked below
     * go to eventSender, and every other module, null included, goes to dispatcher. No
     * master-switch check is made here.
     */
    public void trackEvent(final String module, final int name, final Bundle data, final int scene, int flags, long time, boolean silent, boolean ignoreDisabledModule) {
        AppEvent event = buildEvent(name, module, data, scene, flags, time, silent, ignoreDisabledModule);

        if (!"StarkSDK".equals(module) && !"HulkSDK".equals(module)) {
            dispatcher.enqueueEvent(event, flags);
        } else {
            eventSender.enqueueEvent(event, flags);
        }
    }

    // Posts internally.
    public void logData(String type, String data) {

        if (!AlexThreshold.ENABLE_ALEX.isEnable()) {
            return;
        }

        final LogData ld = new LogData(type, data);
        logWriter.enqueueData(ld);
    }

    public void stopModule(String module) {
        dispatcher.stopModule(module);
    }

    public void addInitCallback(Alex.InitCallback callback) {
        if (!AlexThreshold.ENABLE_ALEX.isEnable()) {
            return;
        }

        if (callback == null) {
            return;
        }
        // Added on the caller's thread, while removal is posted to the dispatcher; the list is
        // copy-on-write, so this is safe.
        initCallbacks.add(callback);
    }

    /**
     * Removal is posted to the dispatcher, so collectStatus may still call the callback until that
     * task runs; a null callback is ignored inside the task.
     */
    public void removeInitCallback(final Alex.InitCallback callback) {
        if (!AlexThreshold.ENABLE_ALEX.isEnable()) {
            return;
        }
        dispatcher.postTask(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    initCallbacks.remove(callback);
                }
            }
        });
    }

    /**
     * Replaces the count for key and returns the sum over all keys, e.g. puts (1,3) then (2,5)
     * return 3 then 8, and a later (1,4) returns 9; with the master switch off nothing is stored
     * and 0 is returned.
     */
    public int addPendingCount(int key, int count) {

        if (!AlexThreshold.ENABLE_ALEX.isEnable()) {
            return 0;
        }

        if (pendingCounts != null) {
            pendingCounts.put(key, count);
        }
        return totalPendingCount();
    }

    public ConfigBuilderWrapper getTracker() {
        return tracker;
    }

    /**
     * Merges callback bundles first and library collector output second into one result; later
     * putAll calls overwrite keys, so a collector entry wins over a callback entry with the same
     * key.
     */
    public Bundle collectStatus() {
        // 1. Collect from init callbacks.
        Bundle result;
        List<Bundle> iContents = null;
        List<Alex.InitCallback> callbacks = new ArrayList<>(initCallbacks);
        int sz = callbacks.size();
        iContents = new ArrayList<>(sz);

        for (int i = 0; i < sz; ++i) {
            try {
                // Each callback gets its own bundle, added before it runs; runtime exceptions
                // propagate to the caller, while other exceptions are swallowed and the bundle
                // keeps whatever the callback put before failing.
                Bundle b = new Bundle(20);
                iContents.add(b);
                Alex.InitCallback cb = callbacks.get(i);
                cb.onCollectStatus(b);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
            }
        }

        result = new Bundle();
        sz = iContents.size();
        for (int i = 0; i < sz; ++i) {
            result.putAll(iContents.get(i));
        }

        // 2. Collect from library status collectors.
        Bundle sb = new Bundle();

        Bundle match = new Bundle();
        try {
            // Each collector writes raw entries into sb, checkStatusBundle fills match from it and
            // match is merged; sb is cleared so the next collector starts empty, and any exception
            // ends the loop while keeping what was already merged.
            for (LibrarySupply.AlexStatusCollector c : LibrarySupply.getAlexStatusCollector()) {
                c.onCollectStatus(sb, BaseXalContext.getContext());
                AlexCheckUtils.checkStatusBundle(match, sb);
                result.putAll(match);
                sb.clear();
            }
        } catch (Exception e) {
            /* Ignored. */
        }

        return result;
    }

    /**
     * Fills metadata from the tracker and current network, then turns data into JSON, mapping null
     * values to the string "NULL" and skipping values the JSON library rejects; the UTF-8 JSON
     * text is passed through the encoder utility and stored as no-wrap Base64 in the event value.
     */
    private AppEvent buildEvent(int name, String module, Bundle data,
                                int scene, int flags, long time, boolean silent, boolean ignoreDisabledModule) {

        AppEvent event = new AppEvent();
        event.setEventName(name);
        event.setModuleName(module);
        event.setEventTime(time);
        event.setNetworkType(NetworkTypeUtils.getNetworkType(BaseXalContext.getContext()));
        event.setVersionCode(tracker.getVersionCode());
        event.setVersionName(tracker.getVersionName());
        event.setChannelId(tracker.getChannel());


        if (data == null) {
            data = new Bundle();
        }
        // This key is written into the caller's own bundle, so the caller sees it afterward;
        // because a null bundle was replaced above, every event carries it.
        data.putBoolean("is_old_user_acm", AnalyticsStore.isOnlineUploadEnabled());
        JSONObject userParamsJson = new JSONObject();
        for (String key : data.keySet()) {
            try {
                if (data.get(key) == null) {
                    userParamsJson.put(key,"NULL");
                } else {
                    userParamsJson.put(key, data.get(key));
                }
            } catch (JSONException e) {
                // Ignored.
            }
        }
        try {
            String params = Base64.encodeToString(ObfuscationUtil.encode(userParamsJson.toString().getBytes("UTF-8")), Base64.NO_WRAP);
            event.setEventValue(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return event;
    }

    private int totalPendingCount() {
        int total = 0;
        if (pendingCounts != null) {
            for (int i = 0; i < pendingCounts.size(); i++) {
                total += pendingCounts.valueAt(i);
            }
        }
        return total;
    }

    public PbChannel getDispatcher() {
        return dispatcher;
    }

    public AbChannel getEventSender() {
        return eventSender;
    }

    public SimplifyChannel getLogWriter() {
        return logWriter;
    }

    public UploadChannel getCounter() {
        return counter;
    }

    /**
     * 进程相关的 处理
     *
     * @param b1 b1
     */
    public void handleProcessBundle(Bundle b1) {
        if (!AlexThreshold.ENABLE_ALEX.isEnable()) {
            return;
        }
        if (processTracker != null) {
            processTracker.handleFlags(b1);
        }
    }

    /**
     * Wraps flags in the bundle key that LifecycleReporter tests bit by bit, e.g. 0x4|0x800 starts
     * the process-start reports and flushes three channels; going through handleProcessBundle
     * applies the master switch.
     */
    public void notifyBackgroundState(int flags) {
        Bundle b = new Bundle();
        b.putInt("a_bg_cad_key", flags);
        AlexCore.getInstance().handleProcessBundle(b);
    }

    @SuppressWarnings("deprecation")
    private boolean isScreenOn(Context packages) {
        boolean isScreenOn = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                DisplayManager dm = (DisplayManager) packages.getSystemService(Context.DISPLAY_SERVICE);
                for (Display display : dm.getDisplays()) {
                    if (display.getState() != Display.STATE_OFF) {
                        isScreenOn = true;
                    }
                }
            } else {
                PowerManager pm = (PowerManager) packages.getSystemService(Context.POWER_SERVICE);
                isScreenOn = pm.isScreenOn();
            }
        } catch (Exception ex) {
            // Ignored.
        }
        return isScreenOn;
    }

    /**
     * pauseTracking schedules the dispatcher's batch flush and resumeTracking cancels it; both do
     * nothing when dispatcher is null.
     */
    public void pauseTracking() {
        if (dispatcher != null) {
            dispatcher.scheduleBatchFlush();
        }
    }

    public void resumeTracking() {
        if (dispatcher != null) {
            dispatcher.cancelBatchFlush();
        }
    }

    /**
     * Registered without a handler, so Android delivers its broadcasts on the main thread; the
     * private constructor keeps creation inside this class.
     */
    public class SystemEventReceiver extends BroadcastReceiver {

        private SystemEventReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            } else {
                // With inner events enabled, screen-on is logged as a counted or a logged event;
                // otherwise dispatcher and eventSender are flushed instead. Either way the
                // counter, session check, log flush and flag 128 (0x80, duration and live-time
                // reports) follow.
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_UPLOAD_INNER_EVENT)
                            && ThresholdChecker.isEnabled(AlexThreshold.ENABLE_SCREEN_ON_OR_OFF_INNER_DOT)) {
                        if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT)) {
                            AlexLogger.getInstance().countEvent("xalex_screen_on");
                        } else {
                            AlexLogger.getInstance().config().enableLogWithoutFlush().logEvent(67260789);
                        }
                    } else {
                        dispatcher.requestFlush("screen");
                        eventSender.requestFlush("screen");
                    }
                    counter.enqueueUpload(1);
                    dispatcher.checkSessionTimeout();

                    logWriter.requestFlush("screen");

                    Bundle b = new Bundle();
                    b.putInt("a_bg_cad_key", 128);
                    processTracker.handleFlags(b);

                    if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                        lastScreenOnTime.set(SystemClock.elapsedRealtime());
                    }
                    // isDateExcluded gets 2 here, 3 on screen-off and 1 on clock ticks; a delayed
                    // flush is scheduled only when it returns true and a network is connected.
                    if (DateUtils.isDateExcluded(2) && NetworkInfoUtil.isNetworkConnected(context)) {
                        dispatcher.scheduleDelayedFlush();
                    }
                    StatsReporter.report(context, tracker, "screen_on");
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_UPLOAD_INNER_EVENT)
                            && ThresholdChecker.isEnabled(AlexThreshold.ENABLE_SCREEN_ON_OR_OFF_INNER_DOT)) {
                        if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_SCREEN_ON_OR_OFF_COUNT_DOT)) {
                            AlexLogger.getInstance().countEvent("xalex_screen_off");
                        } else {
                            AlexLogger.getInstance().config().enableLogWithoutFlush().logEvent(67295861);
                        }
                    }
                    if (DateUtils.isDateExcluded(3) && NetworkInfoUtil.isNetworkConnected(context)) {
                        dispatcher.scheduleDelayedFlush();
                    }
                    // 计算亮屏时长
                    if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                        // Prefers the latest broadcast stamp and falls back to the setup stamp,
                        // e.g. on at 10000 ms and off at 70000 ms gives 60000; with neither stamp
                        // the duration is 0 but the 1024 (0x400) bundle is still sent, and each
                        // stamp used is reset so it counts once.
                        long duration = 0;
                        long last = lastScreenOnTime.get();
                        if (last > 0){
                            duration = SystemClock.elapsedRealtime() - last;
                            lastScreenOnTime.set(0);
                        } else {
                            last = screenOnSince.get();
                            if (last > 0){
                                duration = SystemClock.elapsedRealtime() - last;
                            }
                            screenOnSince.set(0);
                        }
                        Bundle b = new Bundle();
                        b.putInt("a_bg_cad_key", 1024);
                        b.putLong("b_k_s_o_d_t", duration);
                        processTracker.handleFlags(b);
                    }
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Acts only when an active network exists and is available; after a disconnect
                    // the active network is usually null, so the handler returns without
                    // triggering anything.
                    if (context == null) {
                        return;
                    }
                    ConnectivityManager manager
                            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager == null) {
                        return;
                    }
                    NetworkInfo info = null;
                    try {
                        info = manager.getActiveNetworkInfo();
                    } catch (Exception e) {
                        // Ignored.
                    }
                    if (info == null) {
                        return;
                    }
                    if (info.isAvailable()) {
                        counter.enqueueUpload(3);
                        dispatcher.scheduleDelayedFlush();
                        dispatcher.checkSessionTimeout();
                        dispatcher.requestFlush("network");
                        eventSender.requestFlush("network");

                        logWriter.requestFlush("network");

                        StatsReporter.report(context, tracker, "network_changed");

                    }
                } else if (action.equals(Intent.ACTION_TIME_TICK) &&
                        AlexThreshold.ENABLE_UPLOAD_HEARTBEAT_EVENT_SUPPORT_TIME_TICKS.isEnable()) {
                    // Clock ticks only schedule a delayed flush, gated by the date check and a
                    // connected network.
                    if (DateUtils.isDateExcluded(1) && NetworkInfoUtil.isNetworkConnected(context)) {
                        dispatcher.scheduleDelayedFlush();
                    }
                }
            }
        }
    }
}
