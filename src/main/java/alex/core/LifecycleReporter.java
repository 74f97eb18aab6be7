/*
 * Decodes the integer bit flags under a_bg_cad_key into actions on the channels of the AlexCore
 * singleton and into delayed report tasks. Each set bit is handled on its own in a fixed order, so
 * one bundle can request an upload, start reports and flush channels together. The report helpers
 * run after 300 ms through TaskUtils and read and write timestamps kept in AnalyticsStore; the
 * duration, live-time and session paths compare against those with a 5-second window.
 * processCounts, guarded by lock, tracks open counts per process name from the 0x10 and 0x8 bits.
 */
package alex.core;

import alex.channel.EventChannel;
import alex.channel.SimplifyChannel;
import alex.channel.UploadChannel;
import alex.stats.StatsReporter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import bolts.Continuation;
import bolts.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.ThresholdChecker;
import org.zenlatec.analytics.biz.AlexLogger;
import org.zenlatec.analytics.utils.AnalyticsStore;
import org.zenlatec.analytics.utils.PrefsHelper;
import org.zenlatec.analytics.utils.TaskUtils;
import org.obvabex.common.impl.BaseXalContext;

/**
 * 进程分析器
 */

public class LifecycleReporter {

    /**
     * Guards the check-then-update on processCounts so two threads cannot both insert a fresh
     * counter for the same name.
     */
    public final Object lock = new Object();

    /**
     * Open count per process name: 0x10 increments or inserts 1, while 0x8 decrements only names
     * already present and has no lower bound.
     */
    public Map<String, AtomicInteger> processCounts = new ConcurrentHashMap<>();

    /**
     * 根据传入进来的 bottle 中的标志位处理相关的数据
     *
     * @param bottle 携带 "a_bg_cad_key" 标志位的数据
     */
    public void handleFlags(Bundle bottle) {

        EventChannel mDispatcher = AlexCore.getInstance().getDispatcher();
        EventChannel mEventSender = AlexCore.getInstance().getEventSender();
        SimplifyChannel mLogWriter = AlexCore.getInstance().getLogWriter();
        UploadChannel mCaller = AlexCore.getInstance().getCounter();

        int cad = bottle.getInt("a_bg_cad_key", 0);

        if ((cad & 0x200) == 0x200) {
            mDispatcher.scheduleDelayedFlush();
        }

        if ((cad & 0x2) == 0x2) {
            mCaller.enqueueUpload(2);
        }

        // Process start also schedules a delayed flush and a stats report; reportProcessStart
        // reads the name from pro_s_n, while the other bits use b_k_p_n.
        if ((cad & 0x4) == 0x4) {
            reportProcessStart(bottle);
            reportDurations();
            reportLiveTime();
            mDispatcher.scheduleDelayedFlush();
            StatsReporter.report(BaseXalContext.getContext(), AlexCore.getInstance().getTracker(), "process_start");
        }

        if ((cad & 0x80) == 0x80) {
            reportDurations();
            reportLiveTime();
        }

        if ((cad & 0x10) == 0x10) {
            String processName = bottle.getString("b_k_p_n");
            synchronized (lock) {
                if (processCounts.containsKey(processName)) {
                    processCounts.get(processName).incrementAndGet();
                } else {
                    processCounts.put(processName, new AtomicInteger(1));
                }
            }
        }

        if ((cad & 0x8) == 0x8) {
            String processName = bottle.getString("b_k_p_n");
            synchronized (lock) {
                if (processCounts.containsKey(processName)) {
                    processCounts.get(processName).decrementAndGet();
                }
                reportDurations();
            }
        }

        if ((cad & 0x20) == 0x20) {
            //页面使用时间
            String processName = bottle.getString("b_k_p_n");
            long duration = bottle.getLong("b_k_p_u_t");
            // Page times above four hours (14,400,000 ms) are dropped; a missing b_k_p_u_t reads
            // as 0 and is kept.
            if (duration <= 4 * 60 * 60 * 1000) {
                mDispatcher.enqueuePageStart(processName, duration);
            }
        }
        if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_TRACK_APP_LIVE_TIME)) {
            if ((cad & 0x100) == 0x100) {
                String processName = bottle.getString("b_k_p_n");
                long processStart = bottle.getLong("b_k_s_t_p");
                long processTime = bottle.getLong("b_k_e_t_p");
                // Same four-hour cap on end minus start; an end before the start gives a negative
                // span, which passes the check.
                if (processTime - processStart <= 4 * 60 * 60 * 1000) {
                    mDispatcher.enqueuePageEvent(processName, processStart, processTime);
                }
            }
        }

        if ((cad & 0x40) == 0x40) {
            mDispatcher.checkSessionTimeout();
        }

        if ((cad & 0x400) == 0x400) {
            final long onDuration = bottle.getLong("b_k_s_o_d_t");
            // Spans above 24 hours (86,400,000 ms) are ignored. Within five seconds after the
            // stored session-open time the span goes to the dispatcher as session duration;
            // otherwise, including a future session time, it is reported as screen-on time.
            if (onDuration <= 24 * 60 * 60 * 1000) {
                final long startTime = AnalyticsStore.getSessionOpenTime();
                if (System.currentTimeMillis() - startTime < 5000
                        && System.currentTimeMillis() - startTime >= 0) {
                    mDispatcher.enqueueSessionDuration(onDuration);
                } else {
                    reportScreenOnTime(onDuration);
                }
            }
        }

        if ((cad & 0x100000) == 0x100000) {
            StatsReporter.report(BaseXalContext.getContext(), AlexCore.getInstance().getTracker(), "app_background");
        }

        if ((cad & 0x200000) == 0x200000) {
            StatsReporter.report(BaseXalContext.getContext(), AlexCore.getInstance().getTracker(), "app_foreground");
        }

        if ((cad & 0x800) == 0x800) {
            mDispatcher.requestFlush("back");
            mEventSender.requestFlush("back");
            mLogWriter.requestFlush("back");
        }

    }

    /*
         1. 进程计数
         2. 进程打开的总数
         3. 当前进程打开的次数
    */
    private void reportProcessStart(final Bundle b1) {
        // Adds 1 to the total start count under c_s_a and to a per-name count stored under the
        // process name itself, e.g. 4 and 1 become 5 and 2; a missing name uses the empty string
        // as key, and the event is logged only when both inner-event switches are on.
        TaskUtils.runDelayed(300L, new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                SharedPreferences prefs = PrefsHelper.getPreferences();
                SharedPreferences.Editor editor = prefs.edit();
                //进程总数(key = c_s_a)
                int allProcessStartCount = prefs.getInt("c_s_a", 0) + 1;
                editor.putInt("c_s_a", allProcessStartCount);
                //每个进程名的启动次数累加(key = 进程名)
                String processName = b1.getString("pro_s_n", "");
                int currentProcessCount = prefs.getInt(processName, 0) + 1;
                editor.putInt(processName, currentProcessCount);
                editor.apply();

                if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_UPLOAD_INNER_EVENT)
                        && ThresholdChecker.isEnabled(AlexThreshold.ENABLE_PROCESS_START_INNER_DOT)) {
                    final Bundle bundle = new Bundle();
                    bundle.putInt("all_process_count_l", allProcessStartCount);
                    bundle.putInt("current_process_count_l", currentProcessCount);
                    bundle.putString("name_s", processName);
                    AlexLogger.getInstance().config().enableLogWithoutFlush().logEvent(67252085, bundle);
                    PrefsHelper.saveInt("_count_ps_t", PrefsHelper.getInt("_count_ps_t", 0) + 1);
                }
                return null;
            }
        });
    }

    private void reportDurations() {
        TaskUtils.runDelayed(300L, new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // Proceeds when at least 5 s passed since the stored time or the clock moved back,
                // and saves the new time first so a later trigger within 5 s is skipped; each
                // positive page time is logged, with app_visible under its own event and no name.
                long lastUpdateTime = AnalyticsStore.getFirstActiveUpdateTime();
                if (System.currentTimeMillis() - lastUpdateTime >= 5000
                        || System.currentTimeMillis() - lastUpdateTime < 0) {
                    AnalyticsStore.saveFirstActiveUpdateTime();
                    Map<String, Long> pageTimes = AnalyticsStore.getPageTimes();
                    for (Map.Entry<String, Long> entry : pageTimes.entrySet()) {
                        if ("app_visible".equals(entry.getKey())) {
                            if(entry.getValue() > 0) {
                                Bundle b = new Bundle();
                                b.putLong("duration_l", entry.getValue());
                                AlexLogger.getInstance().logEvent(67293045, b);
                            }
                        } else {
                            if(entry.getValue() > 0) {
                                Bundle b = new Bundle();
                                b.putString("name_s", entry.getKey());
                                b.putLong("duration_l", entry.getValue());
                                AlexLogger.getInstance().logEvent(67279221, b);
                            }
                        }
                    }
                }
                return null;
            }
        });
    }

    private void reportLiveTime() {
        TaskUtils.runDelayed(300L, new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                long lastLiveTime = AnalyticsStore.getFirstActiveLaunchTime();
                // Proceeds when live-time tracking is on and 5 s passed, or whenever the stored
                // time is now or in the future regardless of the switch; the time is saved before
                // the summary is read, so a null summary or zero total still consumes the window.
                if ((ThresholdChecker.isEnabled(AlexThreshold.ENABLE_TRACK_APP_LIVE_TIME) && System.currentTimeMillis() - lastLiveTime >= 5000)
                        || (System.currentTimeMillis() - lastLiveTime <= 0)) {
                    AnalyticsStore.saveFirstActiveLaunchTime();
                    Bundle b = new Bundle();
                    Pair<Long, HashMap<String, Long>> timeInfo = AnalyticsStore.getTimeIntervalSummary();
                    if (timeInfo == null) {
                        return null;
                    }

                    long inputTime = timeInfo.first;
                    if (inputTime == 0) {
                        return null;
                    }
                    b.putLong("live_time_l", inputTime);
                    AlexLogger.getInstance().logEvent(67292789, b);
                }
                return null;
            }
        });
    }

    private void reportScreenOnTime(final long onTime) {
        TaskUtils.runDelayed(300L, new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                if (ThresholdChecker.isEnabled(AlexThreshold.ENABLE_TRACK_SCREEN_ON_DURATION)) {
                    // Saving the session-open time here is what the 0x400 branch later compares
                    // against; the logged value adds the stored skipped time, e.g. 60000 ms on
                    // plus 5000 skipped logs 65000.
                    AnalyticsStore.saveSessionOpenTime();
                    final long skip = AnalyticsStore.getSkipSessionTime();
                    final long durations = onTime + skip;
                    Bundle b = new Bundle();
                    b.putLong("screen_on_time_l", durations);
                    AlexLogger.getInstance().logEvent(67289461, b);
                }
                return null;
            }
        });
    }
}
