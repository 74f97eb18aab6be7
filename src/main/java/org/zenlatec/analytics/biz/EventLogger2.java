/*
 * Builds one Bundle for each internal event, tagged by "name_s" as "alex_error", "attribute_error"
 * or "network_request". Each is logged under a single event id through the SDK's own "alex" logger
 * with flushing disabled.
 */
package org.zenlatec.analytics.biz;

import android.os.Bundle;

import org.zenlatec.analytics.biz.logger.general.AppEventsLogger;

/**
 * Internal logger of the SDK's own errors and of every network request. These events go out with
 * the next flush and never start an upload themselves: an upload is a network request too, so an
 * uploading log would upload again without end.
 */
public class EventLogger2 {

    /**
     * The internal-error and debug event id.
     */
    private static final int EVENT_INTERNAL = 67247477;

    /**
     * The same instance AlexLogger holds, so these events share its module name "alex".
     */
    public static AppEventsLogger getLogger() {
        return AlexLogger.getInstance();
    }

    private static void logWithoutFlush(Bundle data) {
        // Every internal event is configured through enableLogWithoutFlush before logEvent.
        getLogger().config().enableLogWithoutFlush().logEvent(EVENT_INTERNAL, data);
    }

    public static void logErrorCode(int code) {
        // A fresh bundle, so only name_s and code_l are sent.
        logErrorWithBundle(code, new Bundle());
    }

    public static void logErrorWithBundle(int code, Bundle data) {
        // The caller's bundle is changed in place; name_s and code_l overwrite any values already
        // under those keys.
        data.putString("name_s", "alex_error");
        data.putInt("code_l", code);
        logWithoutFlush(data);
    }

    public static void logAttributeError(String eventId, String key, String error, String msg, String type) {
        // All five strings are stored as given, nulls included.
        Bundle data = new Bundle();
        data.putString("name_s", "attribute_error");
        data.putString("event_id_s", eventId);
        data.putString("key_s", key);
        data.putString("error_s", error);
        data.putString("text_s", msg);
        data.putString("type_s", type);
        logWithoutFlush(data);
    }

    public static void logNetworkRequest(String module, String url, long requestSize, long responseSize,
                                         String logId, String resultCode, long idleTime, long connectTime,
                                         long responseTime, long parseTime, long localMakeTime, long totalTime,
                                         int networkType, long dnsTime, String throwable) {
        // Every field is put, even null strings and zero times, so each network event carries the
        // same 15 keys plus name_s.
        Bundle data = new Bundle();
        data.putString("name_s", "network_request");
        data.putString("module_s", module);
        data.putString("url_s", url);
        data.putLong("request_size_l", requestSize);
        data.putLong("response_size_l", responseSize);
        data.putString("log_id_s", logId);
        data.putString("result_code_s", resultCode);
        data.putLong("idle_time_l", idleTime);
        data.putLong("connect_time_l", connectTime);
        data.putLong("response_time_l", responseTime);
        data.putLong("parse_time_l", parseTime);
        data.putLong("local_make_time_l", localMakeTime);
        data.putLong("total_time_l", totalTime);
        data.putInt("network_type_l", networkType);
        data.putLong("dns_time_l", dnsTime);
        data.putString("throwable_s", throwable);
        logWithoutFlush(data);
    }
}
