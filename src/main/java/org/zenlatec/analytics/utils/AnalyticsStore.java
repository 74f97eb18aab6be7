package org.zenlatec.analytics.utils;

import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsStore {
    private static final String KEY_LAUNCH_TIME = "l_d_t_f_a_l";
    private static final String KEY_LAUNCH_VERSION_CODE = "l_v_c";
    private static final String KEY_LAST_ACTIVE_UPDATE_TIME = "l_d_t_f_a_u";
    private static final String KEY_SESSION_OPEN_TIME = "l_d_t_f_s_o_t";
    private static final String KEY_PAGE_NAMES = "_p_n_s";
    private static final String KEY_SKIP_SESSION_OPEN_TIME = "s_k_s_o_t_i_m";
    private static final String KEY_TIME_INTERVAL = "_a_l_t_c_s";
    private static final String PAGE_TIME_MSG_SEND_ENABLE_SUFFIX = "_m_s_p_s";
    private static final String PAGE_TIME_MESSAGE_ENABLE_SUFFIX = "_m_e_s";
    private static final String PAGE_TIME_CUMULATIVE_SUFFIX = "_p_t_c_s";
    public static final String STATISTICS_LAST_SEND_TIME_KEY = "l_s_u_t";
    public static final String STATISTICS_LAST_EXCEPTION_SEND_TIME_KEY = "l_e_u_t";
    public static final String HEART_BEAT_MESSAGE_COUNT_KEY = "_count_hb_t";

    /**
     * Reset the last upload times and the heartbeat message count
     */
    public static void resetSessionState() {
        SharedPreferences.Editor editor = PrefsHelper.getEditor();
        editor.putLong(STATISTICS_LAST_SEND_TIME_KEY, 0l);
        editor.putLong(STATISTICS_LAST_EXCEPTION_SEND_TIME_KEY, 0l);
        editor.putInt(HEART_BEAT_MESSAGE_COUNT_KEY, 0);
        editor.apply();
    }

    /**
     * Whether to send message status
     */
    public static boolean isMessageEnabled(String pageName) {
        return PrefsHelper.getBoolean(pageName + PAGE_TIME_MESSAGE_ENABLE_SUFFIX, false);
    }

    /**
     * Message sending enable
     */
    public static void setMessageEnabled(String pageName, boolean enabled) {
        PrefsHelper.saveBoolean(pageName + PAGE_TIME_MESSAGE_ENABLE_SUFFIX, enabled);
    }

    /**
     * Is the monitor enabled on this page
     */
    public static boolean isMsgSendPageEnabled(String pageName) {
        // Defaults to true when unset. isMessageEnabled defaults to false.
        return PrefsHelper.getBoolean(pageName + PAGE_TIME_MSG_SEND_ENABLE_SUFFIX, true);
    }

    /**
     * Set this page to enable monitoring
     */
    public static void setMsgSendPageEnabled(String pageName, boolean enabled) {
        PrefsHelper.saveBoolean(pageName + PAGE_TIME_MSG_SEND_ENABLE_SUFFIX, enabled);
    }

    /**
     * Getting the last recorded version number
     */
    public static int getLaunchVersionCode() {
        return PrefsHelper.getInt(KEY_LAUNCH_VERSION_CODE, 0);
    }

    /**
     * Save the latest recorded version number
     */
    public static void setLaunchVersionCode(int versionCode) {
        PrefsHelper.saveInt(KEY_LAUNCH_VERSION_CODE, versionCode);
    }

    /**
     * Get the first update activation time on the current record
     */
    public static long getFirstActiveUpdateTime() {
        return PrefsHelper.getLong(KEY_LAST_ACTIVE_UPDATE_TIME, 0);
    }

    /**
     * Save the first activation time for the current version update
     */
    public static void saveFirstActiveUpdateTime() {
        PrefsHelper.saveLong(KEY_LAST_ACTIVE_UPDATE_TIME, System.currentTimeMillis());
    }

    /**
     * Get the first activation time on the current installation
     */
    public static long getFirstActiveLaunchTime() {
        return PrefsHelper.getLong(KEY_LAUNCH_TIME, 0);
    }

    /**
     * Save the first activation time for the current installation
     */
    public static void saveFirstActiveLaunchTime() {
        PrefsHelper.saveLong(KEY_LAUNCH_TIME, System.currentTimeMillis());
    }

    public static void saveSessionOpenTime() {
        PrefsHelper.saveLong(KEY_SESSION_OPEN_TIME, System.currentTimeMillis());
    }

    public static long getSessionOpenTime() {
        return PrefsHelper.getLong(KEY_SESSION_OPEN_TIME, 0);
    }

    /**
     * Get cumulative time for a page
     */
    public static long getPageTimeCount(String pageName) {
        String key = pageName + PAGE_TIME_CUMULATIVE_SUFFIX;
        return PrefsHelper.getLong(key, 0);
    }

    /**
     * Add cumulative time for a page
     */
    public static void addPageTime(String pageName, long time) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor();
        String key = pageName + PAGE_TIME_CUMULATIVE_SUFFIX;
        // Read and write are not atomic, so concurrent calls for one page can lose an addition.
        editor.putLong(key, getPageTimeCount(pageName) + time);

        // Copied for the same reason as in addTimeInterval. Page names are registered here so that
        // clearPageTimes and getPageTimes can find their keys.
        Set<String> strings = PrefsHelper.getStringSet(KEY_PAGE_NAMES, Collections.synchronizedSet(new HashSet<String>()));
        Set<String> newSet = new HashSet<>(strings);
        newSet.add(pageName);
        editor.putStringSet(KEY_PAGE_NAMES, newSet);
        editor.apply();
    }


    /**
     * Clear all accumulated time
     */
    public static void clearPageTimes() {
        SharedPreferences.Editor editor = PrefsHelper.getEditor();
        Set<String> pageNames = PrefsHelper.getStringSet(KEY_PAGE_NAMES, Collections.synchronizedSet(new HashSet<String>()));
        // Counters are zeroed, but the names stay registered in KEY_PAGE_NAMES.
        for(String pageName:pageNames) {
            String key = pageName + PAGE_TIME_CUMULATIVE_SUFFIX;
            editor.putLong(key, 0L);
        }
        editor.apply();
    }

    /**
     * Get the accumulated time in activation
     */
    public static Map<String, Long> getPageTimes() {
        Map<String, Long> map = new ConcurrentHashMap<>();
        Set<String> pageNames = PrefsHelper.getStringSet(KEY_PAGE_NAMES, Collections.synchronizedSet(new HashSet<String>()));
        long totalTime = 0;
        for(String pageName:pageNames) {
            String key = pageName + PAGE_TIME_CUMULATIVE_SUFFIX;
            long time = PrefsHelper.getLong(key, 0L);
            map.put(pageName, time);
            totalTime += time;
        }
        long sessionLimit = 4 * 60 * 60 * 1000L;
        // A summed total over 4 hours (14,400,000 ms) clears all page times. Only "app_visible" =
        // 0 is returned then.
        if (totalTime > sessionLimit) {
            clearPageTimes();
            totalTime = 0;
            map.clear();
        }
        // Session-level summation
        map.put("app_visible", totalTime);
        return map;
    }

    /**
     * Record the number of frontal milliseconds when skipping the opening action
     */
    public static void addSkipSessionTime(long ms) {
        SharedPreferences.Editor editor = PrefsHelper.getEditor();
        editor.putLong(KEY_SKIP_SESSION_OPEN_TIME, ms + PrefsHelper.getLong(KEY_SKIP_SESSION_OPEN_TIME, 0));
        editor.apply();
    }

    /**
     * Get the number of milliseconds the time skip pre-opening was recorded
     */
    public static long getSkipSessionTime() {
        return PrefsHelper.getLong(KEY_SKIP_SESSION_OPEN_TIME, 0);
    }

    /**
     * Clear the record of milliseconds before the time-skipping open
     */
    public static void clearSkipSessionTime() {
        PrefsHelper.saveLong(KEY_SKIP_SESSION_OPEN_TIME, 0);
    }

    /**
     * Saving time intervals
     */
    public static void addTimeInterval(String prefixPage, long i, long j) {
        SharedPreferences.Editor edit = PrefsHelper.getEditor();

        // The stored set is copied before the add. Editing the set returned by getStringSet in
        // place may not be persisted.
        Set<String> strings  = PrefsHelper.getStringSet(prefixPage + KEY_TIME_INTERVAL, Collections.synchronizedSet(new HashSet<String>()));
        Set<String> newSet = new HashSet<>(strings);
        // Duplicate "i;j" pairs collapse in the set, so an identical interval is stored only once.
        newSet.add(i + ";" + j);
        edit.putStringSet(prefixPage + KEY_TIME_INTERVAL, newSet);
        edit.apply();
    }

    /**
     * Clear all time intervals
     */
    public static void clearTimeIntervals(){
        SharedPreferences.Editor edit = PrefsHelper.getEditor();
        Map<String, ?> sharedPreferencesAll = PrefsHelper.getPreferences().getAll();
        if (sharedPreferencesAll == null) {
            return;
        }

        Set<? extends Map.Entry<String, ?>> entries = sharedPreferencesAll.entrySet();
        // Removes every key ending with the interval suffix, for all prefixes.
        for (Map.Entry<String, ?> entry : entries) {
                String keyEntry = entry.getKey();
                String stemp = "_a_l_t_c_s";
                    if (keyEntry.endsWith(stemp)) {
                        edit.remove(keyEntry);
                    }

        }
        edit.apply();

    }

    /**
     * Returns null when there are no preferences, or no interval keys. Otherwise it returns the
     * merged total and a per-page duration keyed by prefix.
     */
    public static Pair<Long, HashMap<String, Long>> getTimeIntervalSummary() {

        //Get all time intervals
        Map<String, ?> sharedPreferencesAll = PrefsHelper.getPreferences().getAll();

        if (sharedPreferencesAll == null || sharedPreferencesAll.size() == 0) {
            return null;
        }

        List<Map.Entry<String, ?>> timeIntervalList = new ArrayList<>(5);
        Set<? extends Map.Entry<String, ?>> entries = sharedPreferencesAll.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            String keyEntry = entry.getKey();
            String stemp = "_a_l_t_c_s";
            if (keyEntry.endsWith(stemp)) {
                timeIntervalList.add(entry);
            }
        }
        if (timeIntervalList.size() == 0) {
            return null;
        }

        HashMap<String, Long> timeIntervalMap = new HashMap<>(5);
        List<Long> allTimePoint = new ArrayList<>(20);

        //Add the time interval of each page
        for (Map.Entry<String, ?> entry : timeIntervalList) {

            String key = entry.getKey();
            // Every key ending with the suffix is assumed to hold a string set written by
            // addTimeInterval. Any other value type under such a key throws ClassCastException.
            Set<String> valueSet = (Set<String>) entry.getValue();
            if (valueSet.size() == 0) {
                continue;
            }

            //Strip the suffix to get the page name
            key = key.substring(0, key.length() - 10);

            //Get the same time point as the time interval
            List<Long> timeList = new ArrayList<>();
            for (String value : valueSet) {
                // Each entry is "begin;end" as written by addTimeInterval. A malformed entry
                // throws at the parse below.
                String[] times = value.split(";");
                long i = Long.parseLong(times[0]);
                long j = Long.parseLong(times[1]);

                timeList.add(i);
                timeList.add(j);
            }

            //Based on the time point, calculate the statistical duration of the time interval
            long totalDuration = calculateTotalDuration(timeList);

            //If the time per page exceeds 4H, the data is considered invalid
            if (totalDuration > 1000 * 60 * 60 * 4L) {
                continue;
            }

            //Add a time point to the total number
            allTimePoint.addAll(timeList);

            //Holds the time interval for this page
            timeIntervalMap.put(key, totalDuration);
        }

        //Summary for the total time interval
        long totalTime = calculateTotalDuration(allTimePoint);
        // An overall total over 4 hours wipes all stored intervals and reports 0. The per-page map
        // is still returned.
        if (totalTime > 1000 * 60 * 60 * 4L) {
            clearTimeIntervals();
            totalTime = 0;
        }
        return new Pair<>(totalTime, timeIntervalMap);
    }

    /**
     * Takes a flat list of begin/end pairs, at even and odd indexes, and returns their covered
     * length with overlaps counted once. Empty or odd-length input gives 0.
     */
    public static long calculateTotalDuration(List<Long> timeList) {

        //Incomplete set of time
        if (timeList.size() % 2 != 0 || timeList.size() == 0) {
            return 0L;
        }

        List<Long> beginTimeList = new ArrayList<>();
        List<Long> endTimeList = new ArrayList<>();

        //Break apart the start and end times
        for (int i = 0, size = timeList.size(); i < size; i++) {
            if (i % 2 == 0) {
                beginTimeList.add(timeList.get(i));
            } else {
                endTimeList.add(timeList.get(i));
            }
        }

        //Build the time intervals from the start and end times
        List<Pair<Long, Long>> timePairs = new ArrayList<>(beginTimeList.size());
        for (int i = 0; i < beginTimeList.size(); i++) {
            timePairs.add(Pair.create(beginTimeList.get(i), endTimeList.get(i)));
        }

        //Sort the time intervals made
        Collections.sort(timePairs, new Comparator<Pair<Long, Long>>() {
            @Override
            public int compare(Pair<Long, Long> o1, Pair<Long, Long> o2) {
                if (o1.first.equals(o2.first)) {
                    return 0;
                } else {
                    return o1.first > o2.first ? 1 : -1;
                }
            }
        });

        beginTimeList.clear();
        endTimeList.clear();
        // Starts at 0, so interval ends must be non-negative for the running maximum to hold.
        long maxEnd = 0;
        for (Pair<Long, Long> pair : timePairs) {
            beginTimeList.add(pair.first);
            if (pair.second > maxEnd) {
                maxEnd = pair.second;
            }
            endTimeList.add(maxEnd);
        }

        //Calculate the total time
        long totalTime = 0;
        int size = beginTimeList.size();
        for (int i = 0; i < size; i++) {
            // Summed per sorted interval with end replaced by the running maximum end. Example:
            // intervals (0,10) and (5,8) become (0,10) and (5,10), giving 10 + 5 = 15.
            totalTime = totalTime + (endTimeList.get(i) - beginTimeList.get(i));
        }

        //Collect the overlaps between consecutive intervals
        long costTime = 0;
        // Pairs each start with the running max end before it. Any negative gap is an overlap
        // counted twice above and is subtracted here. For (0,10),(5,10) the gap is 5 - 10 = -5, so
        // the result is 15 - 5 = 10.
        endTimeList.remove(endTimeList.size() - 1);
        beginTimeList.remove(0);
        for (int i = 0; i < beginTimeList.size(); i++) {
            long temp = beginTimeList.get(i) - endTimeList.get(i);
            if (temp < 0) {
                costTime = costTime + temp;
            }
        }

        //Calculate the final time
        totalTime = totalTime + costTime;
        return totalTime;
    }

    public static boolean isOnlineUploadEnabled() {
        return PrefsHelper.getBoolean("i_o_u", true);
    }

    public static void setOnlineUploadEnabled(boolean enabled) {
        PrefsHelper.saveBoolean("i_o_u", enabled);
    }

    public static long getLastLoadCostTime() {
        return PrefsHelper.getLong("s_k_l_l_c_t",0L);
    }

    public static void setLastLoadCostTime(long costTime) {
        PrefsHelper.saveLong("s_k_l_l_c_t", costTime);
    }
}
