/*
 * Holds the download library's fixed settings: broadcast action names, buffer and size limits, and
 * file naming defaults. Its accessors read DownloadParamConfig from the DownloadManager singleton
 * and use built-in fallbacks when it is null. They convert configured seconds to milliseconds and
 * bound the thread and retry counts.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;

public class Constants {
    public static final String TAG = "DownloadLibrary";

    public final static String FILE_SCHAME = "file://";

    public static final String ACTION_DOWNLOAD_CREATE = "download_create";
    public static final String ACTION_DOWNLOAD_START = "download_start";
    public static final String ACTION_DOWNLOAD_PROGRESS_CHANGED = "download_progress_changed";
    public static final String ACTION_DOWNLOAD_COMPLETED = "download_completed";
    public static final String ACTION_DOWNLOAD_FAILED = "download_failed";
    public static final String ACTION_DOWNLOAD_PENDING = "download_pending";
    public static final String ACTION_DOWNLOAD_CANCEL = "download_cancel";
    public static final String ACTION_DOWNLOAD_M3U8_FILES_RUNNING = "download_m3u8_files_running";
    public static final String ACTION_PAUSED_BY_USER = "paused_by_user";
    public static final String ACTION_WAITING = "download_waiting";

    /**
     * Builds a package-scoped action name, so "com.example" gives
     * "com.example.okdownload.DOWNLOAD_LIST"; the three methods below follow the same pattern.
     */
    public static final String ACTION_LIST(String packagename) {
        return packagename + ".okdownload.DOWNLOAD_LIST";
    }

    public static final String ACTION_OPEN(String packagename) {
        return packagename + ".okdownload.DOWNLOAD_OPEN";
    }

    public static final String ACTION_HIDE(String packagename) {
        return packagename + ".okdownload.DOWNLOAD_HIDE";
    }

    public static final String ACTION_RETRY(String packagename) {
        return packagename + ".okdownload.DOWNLOAD_WAKEUP";
    }

    public static final int MIN_PROGRESS_STEP = 4096;

    public static final long MIN_PROGRESS_TIME = 1000;

    /**
     * The maximum number of concurrent downloads allowed
     */
    public static final int MAX_CONCURRENT_DOWNLOADS_ALLOWED = 5;
    /**
     * The maximum number of thread for download
     */
    public static final int MAX_DOWNLOAD_THREAD_COUNT = 6;

    public static final boolean DEBUG = false;
    public static final String DEFAULT_USERAGENT = "Mozilla/5.0 (Linux; Android 7.1.1; " +
            "NX563J Build/NMF26X; wv) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Version/4.0 " +
            "Chrome/56.0.2924.87 Mobile Safari/537.36";
    /**
     * 16 × 1024 = 16384 bytes.
     */
    public static final int BUFFER_SIZE = 16 * 1024;
    /**
     * 1 × 1024 × 1024 = 1,048,576 bytes.
     */
    public static final long MULTIPLE_THREAD_MIN_SIZE = 1 * 1024 * 1024;
    public static final int DOWNLOAD_TYPE_NORMAL = 0;
    public static final int DOWNLOAD_TYPE_PRIVACY = 1;

    //the etag attachment key
    public static final String ETAG = "etag";
    public static final String FILENAME_SEQUENCE_SEPARATOR = "-";
    public static final String DEFAULT_DL_BINARY_EXTENSION = ".bin";
    public static final String DEFAULT_DL_HTML_EXTENSION = ".html";
    public static final String DEFAULT_DL_TEXT_EXTENSION = ".txt";
    public static final int MAX_DOWNLOAD_FILE_NAME_LENGTH = 70;
    public static final int MAX_REDIRECTS = 7;
    public static final String FAILED_CONNECTIONS = "numfailed";
    public static final String RETRY_AFTER_X_REDIRECT_COUNT = "method";
    public static final String UID = "uid";
    /**
     * Retry count used when no valid value is configured.
     */
    public static int defaultRetryNumbers = 3;


    public static int defaultConnectTime = 30;

    public static int defaultServerTime = 30;

    public static final String MEDIA_SCANNED = "scanned";
    public static final String NO_SYSTEM_FILES = "no_system";

    public static final String RECOVERY_DIRECTORY = "recovery";
    public static final String OTA_UPDATE = "otaupdate";


    public static int getAlexSimpleRate(Context context) {
        DownloadParamConfig config = DownloadManager.getInstance(context).getDownloadParaConfig();
        // The fallback of 10 equals DownloadParamConfig's default, so a null config and a fresh
        // one give the same rate.
        return config != null ? config.mAlexSimplingRate : 10;

    }

    /**
     * 单位 ms，无配置时为 60000
     */
    public static int getConnectServerTime(Context context) {
        // The config holds seconds: a configured 60 becomes 60 × 1000 = 60000, the same as the
        // fallback. Values above 2,147,483 overflow int.
        DownloadParamConfig config = DownloadManager.getInstance(context).getDownloadParaConfig();
        return config != null ? config.mConnectServerTime * 1000 : 60000;

    }

    /**
     * 读取超时，单位 ms，无配置时为 60000
     */
    public static int getReadServerTime(Context context) {
        DownloadParamConfig config = DownloadManager.getInstance(context).getDownloadParaConfig();
        // Same seconds-to-milliseconds conversion as the connect timeout, e.g. 30 becomes 30000.
        return config != null ? config.mReadServerTime * 1000 : 60000;
    }

    /**
     * 下载线程数，超过上限时为 1
     */
    public static int getDownloadThreadCount(Context context) {
        DownloadParamConfig config = DownloadManager.getInstance(context).getDownloadParaConfig();
        // Only the upper bound is checked: 6 gives 6 and 7 gives 1, while 0 or a negative count is
        // returned unchanged.
        return config != null && config.mDownloadThreadCount <= Constants.MAX_DOWNLOAD_THREAD_COUNT ? config.mDownloadThreadCount : 1;
    }

    public static int getRetryNumbers(Context context) {
        DownloadParamConfig config = DownloadManager.getInstance(context).getDownloadParaConfig();
        // Accepts 1 to 60 inclusive. A null config, 0, a negative value or 61 and above give
        // defaultRetryNumbers, e.g. 61 yields 3 by default.
        return config != null && config.mRetryNumbers <= 60 && config.mRetryNumbers > 0 ? config.mRetryNumbers : defaultRetryNumbers;
    }


    public static int getDefaultServerTime() {
        return defaultServerTime;
    }


}
