/*
 * Wraps a download content provider in one app-wide object: callers build a Request, enqueue
 * writes it as a new row with status 190, and startDownloadService wakes the download service
 * either directly or through JobScheduler. Reads come back either as DownloadInfo lists filled
 * from raw provider columns or, through query(Query), as a DownloadCursor that renames columns and
 * turns raw status codes into STATUS_* bit flags and reason codes. Pause, resume, restart, delete
 * and notification changes are plain updates to the control, status, deleted and visibility
 * columns. The singleton also holds shared configuration, the global and per-id listener lists,
 * and a broadcast receiver that it registers once, before the first insert or listener.
 */
package com.syrenor.downloadlibrary;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.syrenor.downloadlibrary.m3u8.M3U8Utils;
import com.syrenor.downloadlibrary.m3u8.m3u8parser.UrlUtils;
import com.identity.DownloadIdentityUtils;
import com.privozo.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvabex.common.utils.ProcessUtil;

public class DownloadManager {
    public static final String EXTRA_NOTIFICATION_DOWNLOAD_STATUS
            = "extra_notification_download_status";
    public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";
    public static final String PARAM_CLICK_NOTIFICATION_ID = "param_click_notification_id";
    public static final String PARAM_CLICK_NOTIFICATION_TITLE = "param_click_notification_title";
    public static final String PARAM_CLICK_NOTIFICATION_MIMETYPE = "param_click_notification_mimetype";

    public static final String TAG = "DownloadManager";
    /**
     * 通知下载管理器下载状态变化
     */
    public static final String ACTION_NOTIFY_DOWNLOAD
            = "com.syrenor.download_ACTION_NOTIFY_DOWNLOAD";

    /**
     * 表示列存字段的键名
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_LOCAL_FILENAME = "local_filename";

    /**
     * The name of the column containing the user-provided title for the
     * download.
     */
    public static final String COLUMN_TITLE = "title";

    /**
     * The name of the column containing the user-provided description for the
     * download.
     */
    public static final String COLUMN_DESCRIPTION = "description";

    /**
     * The name of the column containing the URI of the data being downloaded.
     */
    public static final String COLUMN_URI = "uri";

    /**
     * The name of the column containing the current status of the download.
     */
    public static final String COLUMN_STATUS = "status";

    /**
     * The name of the column containing the media-type of the downloaded data.
     */
    public static final String COLUMN_MEDIA_TYPE = "media_type";

    /**
     * The name of the column containing the total size of the file being
     * downloaded.
     */
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";

    /**
     * The name of the column containing the URI where the downloaded data
     * was actually stored.
     */
    public static final String COLUMN_LOCAL_URI = "local_uri";

    /**
     * The name of the column containing the last-modified timestamp of the
     * file.
     */
    public static final String COLUMN_LAST_MODIFIED_TIMESTAMP
            = "last_modified_timestamp";

    /**
     * The name of the column containing the current number of bytes downloaded
     * for this download.
     */
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR
            = "bytes_so_far";

    public static final String COLUMN_REASON = "reason";

    /**
     * Projection used by query(Query): each raw provider column is renamed to its COLUMN_* name,
     * so callers of the wrapped cursor never see names such as total_bytes or lastmod. The last
     * two entries are constant strings, so the columns exist in the result with a dummy value, and
     * DownloadCursor computes their real values when they are read.
     */
    public static final String[] UNDERLYING_COLUMNS = new String[]{
            COLUMN_ID,
            "_data AS " + COLUMN_LOCAL_FILENAME,
            "mediaprovider_uri",
            "destination",
            COLUMN_TITLE,
            COLUMN_DESCRIPTION,
            COLUMN_URI,
            COLUMN_STATUS,
            "hint",
            "mimetype AS " + COLUMN_MEDIA_TYPE,
            "total_bytes AS " + COLUMN_TOTAL_SIZE_BYTES,
            "lastmod AS " + COLUMN_LAST_MODIFIED_TIMESTAMP,
            "current_bytes AS " + COLUMN_BYTES_DOWNLOADED_SO_FAR,
            "control",
            "allowed_network_types",
            "mediaprovider_uri",
            /* 'computed' columns; their values are filled in by DownloadCursor */
            "'placeholder' AS " + COLUMN_LOCAL_URI,
            "'placeholder' AS " + COLUMN_REASON};

    /**
     * The STATUS_* values are single bits so that Query.filterStatus can combine several of them
     * with OR. For example, STATUS_PENDING | STATUS_FAILED = 1 | 16 = 17 selects pending and
     * failed rows together. The PAUSED_* and ERROR_* values below are reason codes, not flags.
     */
    public static final int STATUS_PENDING = 1 << 0;
    public static final int STATUS_RUNNING = 1 << 1;
    public static final int STATUS_PAUSED = 1 << 2;
    public static final int STATUS_SUCCESSFUL = 1 << 3;
    public static final int STATUS_FAILED = 1 << 4;
    public static final int PAUSED_WAITING_TO_RETRY = 1;
    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    public static final int PAUSED_QUEUED_FOR_WIFI = 3;
    public static final int PAUSED_UNKNOWN = 4;
    public static final int ERROR_UNKNOWN = 1000;
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;
    public static final int ERROR_CANNOT_RESUME = 1008;
    public static final int ERROR_FILE_ALREADY_EXISTS = 1009;
    public static final int ERROR_BLOCKED = 1010;
    public static final int ERROR_BAD_NETWORK = 1012;
    public static final int ERROR_SERVER_PROBLEM = 1011;
    public static final int STATUS_WAITING_TO_RETRY = 1 << 5;
    public static final int STATUS_WAITING_FOR_NETWORK = 1 << 6;
    public static final int DOWNLOAD_FINISHED = 1;
    public static final int DOWNLOAD_ONGOING = 2;
    /**
     * The number of bytes we can download on mobile data, by default.
     */
    public static final long DOWNLOAD_MAX_BYTES_OVER_MOBILE = 2 * 1024 * 1024 * 1024L;
    /**
     * The number of bytes we can download on mobile data when they've been warned about the data
     * usage, by default.
     */
    public static final long DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE = 1024 * 1024 * 1024L;
    /**
     * Set lazily by getInstance and never reset, so every caller in the process shares one
     * manager.
     */
    public static DownloadManager sInstance = null;
    public NotificationChangeListener mNotificationChangeListener;
    public DownloadParamConfig mDownloadParamConfig;
    public IStatisticCallback mStatisticCallback;
    /**
     * Overwritten by every enqueue with the Request's own flag, so it holds the value from the
     * most recent enqueue, not a per-download value.
     */
    public boolean mNeedAutoReName = true;
    public Context mContext;
    public String mPackageName;
    public ContentResolver mResolver;
    public Uri mBaseUri = null;
    public NotificationSetting mNotificationSetting;
    /**
     * Listeners that hear every download. mPairedListeners maps a download id to the listeners for
     * that id only. Both collections are changed under the instance lock, and their getters hand
     * out the same live objects.
     */
    public List<DownloadListener> mGlobalListeners = new ArrayList<>();
    public Map<Long, List<DownloadListener>> mPairedListeners = new HashMap<>();
    /*
     * 通过广播通知下载进度
     */
    public DownloadCallbackReceiver mDownloadCallbackReceiver = new DownloadCallbackReceiver();
    /**
     * Guards registerCallback so the receiver is registered at most once per manager. It is set
     * before the registration attempt, so a failed registration is not tried again.
     */
    public boolean mHasRegistered = false;

    /**
     * Marks the given downloads as deleted.
     *
     * @param needDelFile value stored in the is_move_file column
     */
    public int remove(boolean needDelFile, long... ids) {
        // Soft delete only: the rows get deleted = 1 and is_move_file = needDelFile. The other
        // remove overload passes false for the flag.
        return markRowDeleted(needDelFile, ids);
    }

    public int remove(long... ids) {
        return markRowDeleted(false, ids);
    }

    /**
     * Delete all download rows
     *
     * @return rows deleted
     */
    public int removeAll() {
        // Unlike remove, this asks the provider to delete every row under the base URI, with no
        // selection, and returns the count the provider reports.
        return mResolver.delete(mBaseUri, null, null);
    }

    /**
     * Sets status 190 (which translateStatus maps to STATUS_PENDING) and control 0 on every listed
     * id, the same pair that resumeDownload writes for paused rows.
     */
    public void retryDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put("status", 190);
        values.put("control", 0);
        mResolver.update(mBaseUri, values, getWhereClauseForIds(ids),
                getWhereArgsForIds(ids));
    }

    public DownloadManager(Context context, String pkgName) {
        mPackageName = pkgName;
        // The application context is stored instead of the caller's context, so the long-lived
        // singleton does not keep an activity alive.
        mContext = context.getApplicationContext();
        mResolver = mContext.getContentResolver();
        mBaseUri = Downloads.Impl.getContentUri(mContext);
        DownloadEnvironment.init();
    }

    /**
     * Reads raw provider column names such as current_bytes and _data because the queries that
     * feed it pass a null projection, which returns the provider's own columns rather than the
     * renamed UNDERLYING_COLUMNS. A null cursor gives an empty list, and a non-null cursor is
     * closed after the last row.
     */
    private List<DownloadInfo> cursorToList(Cursor cursor) {
        List<DownloadInfo> infos = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                info.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
                info.mCurrentByte = cursor.getLong(cursor.getColumnIndex("current_bytes"));
                info.mTotalByte = cursor.getLong(cursor.getColumnIndex("total_bytes"));
                info.mControl = cursor.getInt(cursor.getColumnIndex("control"));
                info.mFailedMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));
                info.mFileName = cursor.getString(cursor.getColumnIndex("_data"));
                info.mTime = cursor.getLong(cursor.getColumnIndex("lastmod"));
                info.mSupportNetWork = cursor.getInt(cursor.getColumnIndex("allowed_network_types"));
                info.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaprovider_uri"));
                info.mMimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
                info.mTitle = cursor.getString(cursor.getColumnIndex("title"));
                info.mThreadsMsg = cursor.getString(cursor.getColumnIndex("threads_msg"));
                info.mReferer = cursor.getString(cursor.getColumnIndex("referer"));
                info.mThreadNum = cursor.getInt(cursor.getColumnIndex("download_thread_num"));
                info.mDownloadType = cursor.getInt(cursor.getColumnIndex("download_type"));
                info.mOriginPath = cursor.getString(cursor.getColumnIndex("origin_path"));
                info.mRemark = cursor.getString(cursor.getColumnIndex("remark"));
                info.mVideoCover = cursor.getString(cursor.getColumnIndex("video_cover"));
                info.mVideoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
                infos.add(info);
            }
            cursor.close();
        }
        return infos;
    }

    /**
     * 获取隐私文件夹下载成功的文件
     */
    public List<DownloadInfo> getPrivacyFinishedTasks() {
        // download_type 1 marks the rows this method treats as private-folder files, and status
        // 200 is the value translateStatus maps to STATUS_SUCCESSFUL. Returns null, not an empty
        // list, when the provider returns no cursor.
        Cursor cursor = mResolver.query(mBaseUri, null, "status =? AND download_type =? ",
                new String[]{"200", "1"}, null);
        if (cursor == null) {
            return null;
        }
        return cursorToList(cursor);
    }

    /**
     * 获取未失败的任务信息
     */
    public List<DownloadInfo> getUnFailedTasks() {
        // Keeps rows whose raw status lies from 190 to 200 inclusive. The cursor is passed
        // straight to cursorToList, so a null cursor gives an empty list here, while the sibling
        // queries return null.
        return cursorToList(mResolver.query(mBaseUri, null, "status >=? AND status <=?",
                new String[]{"190", "200"}, null));
    }

    /**
     * 获取下载成功的任务信息
     */
    public List<DownloadInfo> getFinishedTasks() {
        Cursor cursor = mResolver.query(mBaseUri, null, "status=?", new String[]{"200"}, null);
        if (cursor == null) {
            return null;
        }
        return cursorToList(cursor);
    }

    /**
     * 获取下载未成功的任务信息
     */
    public List<DownloadInfo> getUnFinishedTasks() {
        // Every row whose status is anything other than 200, so pending, running, paused and
        // failed rows all count as unfinished.
        Cursor cursor = mResolver.query(mBaseUri, null, "status<>?", new String[]{"200"}, null);
        if (cursor == null) {
            return null;
        }
        return cursorToList(cursor);
    }

    /**
     * Fills the same fields as cursorToList, but only from the first matching row. Returns null
     * when no row has this id or when there is no cursor.
     */
    public DownloadInfo getTaskInfoById(long id) {
        Cursor cursor = mResolver.query(mBaseUri, null, getWhereClauseForIds(new long[]{id}),
                getWhereArgsForIds(new long[]{id}), null);
        DownloadInfo info = null;
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToFirst()) {
            info = new DownloadInfo();
            info.mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            info.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
            info.mCurrentByte = cursor.getLong(cursor.getColumnIndex("current_bytes"));
            info.mTotalByte = cursor.getLong(cursor.getColumnIndex("total_bytes"));
            info.mControl = cursor.getInt(cursor.getColumnIndex("control"));
            info.mFailedMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));
            info.mFileName = cursor.getString(cursor.getColumnIndex("_data"));
            info.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaprovider_uri"));
            info.mTime = cursor.getLong(cursor.getColumnIndex("lastmod"));
            info.mSupportNetWork = cursor.getInt(cursor.getColumnIndex("allowed_network_types"));
            info.mMimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
            info.mTitle = cursor.getString(cursor.getColumnIndex("title"));
            info.mThreadsMsg = cursor.getString(cursor.getColumnIndex("threads_msg"));
            info.mReferer = cursor.getString(cursor.getColumnIndex("referer"));
            info.mThreadNum = cursor.getInt(cursor.getColumnIndex("download_thread_num"));
            info.mDownloadType = cursor.getInt(cursor.getColumnIndex("download_type"));
            info.mOriginPath = cursor.getString(cursor.getColumnIndex("origin_path"));
            info.mRemark = cursor.getString(cursor.getColumnIndex("remark"));
            info.mVideoCover = cursor.getString(cursor.getColumnIndex("video_cover"));
            info.mVideoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
        }
        cursor.close();
        return info;
    }

    /**
     * Exact match on the stored uri column, so several rows can come back if the same URL was
     * enqueued more than once. An empty URL returns null without a query. mMimeType, mTitle,
     * mVideoCover and mVideoDuration are not read here.
     */
    public List<DownloadInfo> getTaskInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Cursor cursor = mResolver.query(mBaseUri, null, "uri = ?", new String[]{url}, null);
        if (cursor == null) {
            return null;
        }
        List<DownloadInfo> infos = new ArrayList<>();
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            info.mId = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            info.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
            info.mCurrentByte = cursor.getLong(cursor.getColumnIndex("current_bytes"));
            info.mTotalByte = cursor.getLong(cursor.getColumnIndex("total_bytes"));
            info.mControl = cursor.getInt(cursor.getColumnIndex("control"));
            info.mFailedMsg = cursor.getString(cursor.getColumnIndex("errorMsg"));
            info.mFileName = cursor.getString(cursor.getColumnIndex("_data"));
            info.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaprovider_uri"));
            info.mTime = cursor.getLong(cursor.getColumnIndex("lastmod"));
            info.mSupportNetWork = cursor.getInt(cursor.getColumnIndex("allowed_network_types"));
            info.mThreadsMsg = cursor.getString(cursor.getColumnIndex("threads_msg"));
            info.mReferer = cursor.getString(cursor.getColumnIndex("referer"));
            info.mThreadNum = cursor.getInt(cursor.getColumnIndex("download_thread_num"));
            info.mDownloadType = cursor.getInt(cursor.getColumnIndex("download_type"));
            info.mOriginPath = cursor.getString(cursor.getColumnIndex("origin_path"));
            info.mRemark = cursor.getString(cursor.getColumnIndex("remark"));
            infos.add(info);
        }
        cursor.close();
        return infos;
    }

    /**
     * check if has DownloadTask is Running in queue
     */
    public boolean hasDownloadingTask() {
        // Scans all rows, newest id first, and stops at the first status that
        // Downloads.Impl.isStatusDownloading accepts. A null cursor counts as no running task.
        Cursor cursor = mResolver.query(mBaseUri, null, null, null, "_id DESC");
        boolean hasTaskDownloading = false;

        if (cursor == null) {
            return false;
        }

        while (cursor.moveToNext()) {
            int columnStatusIndex = cursor.getColumnIndex(COLUMN_STATUS);
            int status = cursor.getInt(columnStatusIndex);
            if (Downloads.Impl.isStatusDownloading(status)) {
                hasTaskDownloading = true;
                break;
            }
        }
        cursor.close();
        return hasTaskDownloading;
    }

    /**
     * The annotation covers JobScheduler.getPendingJob, which needs API 24. The only caller
     * reaches this method on API 26 and above.
     */
    @TargetApi(24)
    private void startDownloadJobService(Context context) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A job already pending under this fixed id means the service will start anyway, so none
        // is added. startDownloadService cancels the same id when it starts the service directly.
        JobInfo ji = jobScheduler.getPendingJob(2097187);
        if (ji != null) {
            return;
        }
        // The job has no delay, no network, charging or idle requirement, and a 30000 ms override
        // deadline, so it runs soon after it is scheduled. Any exception from schedule is ignored,
        // and the service then simply does not start.
        try {
            jobScheduler.schedule(new JobInfo.Builder(2097187, new ComponentName(context.getPackageName(), DownloadIdentityUtils.getDownloadJobService().getName()))
                    .setMinimumLatency(0)
                    .setOverrideDeadline(30 * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .build());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a row for a file that is already complete: status 200, destination 6 and deleted
     * false. The title falls back to the file name when the info has none. The referer is written
     * only when it is non-empty.
     */
    private ContentValues toContentValues(DownloadInfo info, boolean moveFile) {
        ContentValues values = new ContentValues();
        values.put("destination", 6);
        values.put("_data", info.mFileName);
        values.put("title", TextUtils.isEmpty(info.mTitle) ? info.mFileName : info.mTitle);
        values.put("video_cover", info.mVideoCover);
        values.put("video_duration", info.mVideoDuration);
        values.put("scanned", true);
        values.put("status", 200);
        values.put("deleted", false);
        values.put("is_visible_in_downloads_ui", true);
        values.put("total_bytes", Long.valueOf(info.mTotalByte));
        values.put("lastmod", Long.valueOf(info.mTime));
        values.put("visibility", 0);
        values.put("mimetype", info.mMimeType);
        values.put("mediaprovider_uri", info.mMediaUrl);
        values.put("download_type", Integer.valueOf(info.mDownloadType));
        values.put("origin_path", info.mOriginPath);
        if (!TextUtils.isEmpty(info.mReferer)) {
            values.put("referer", info.mReferer);
        }
        values.put("is_move_file", moveFile);
        return values;
    }

    /**
     * Describes an existing file on disk. Both total_bytes and current_bytes are set to
     * file.length(), so the row reads as fully downloaded. hint holds the parent directory, and
     * the MIME type is guessed from the path. File.length() and lastModified() return 0 for a
     * missing file.
     */
    private ContentValues toContentValues(File file, String originPath, int downloadType, boolean moveFile) {
        ContentValues values = new ContentValues();
        values.put("notificationpackage", mPackageName);
        values.put("destination", 6);
        values.put("hint", file.getParent());
        values.put("title", file.getName());
        values.put("_data", file.getAbsolutePath());
        values.put("scanned", false);
        values.put("status", 200);
        values.put("deleted", false);
        values.put("is_visible_in_downloads_ui", true);
        values.put("total_bytes", file.length());
        values.put("current_bytes", file.length());
        values.put("lastmod", file.lastModified());
        values.put("visibility", 0);
        values.put("mimetype", MimeTypeUtils.getMimeType(file.getAbsolutePath()));
        values.put("download_type", downloadType);
        values.put("origin_path", originPath);
        values.put("is_move_file", moveFile);
        return values;
    }

    /**
     * 检查service是否已经启动
     *
     * @param className 启动service的类名
     * @return true 启动 false 未启动
     */
    public static boolean isServiceRunning(String className, Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return false;
            }

            // Only the first 100 running services reported by ActivityManager are compared by
            // class name. Any exception, or a null ActivityManager, gives false.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo rsi : serviceList) {
                if (rsi.service.getClassName().equals(className)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 判断当前是否需要以前台service方式启动下载服务
     *
     * @return true -> 开启前台service / false -> 通过JobScheduler调度
     */
    public boolean canStartForegroundService() {
        boolean needForegroundService = false;

        // A configured long-stay notification with a real id (not -1) is enough to use a
        // foreground service, and the database is not queried in that case.
        if (mNotificationSetting != null && mNotificationSetting.mLongStayNotification != null
                && mNotificationSetting.mLongStayNotificationId != -1) {
            return true;
        }

        // Only rows whose visibility is not 2 (the value VISIBILITY_HIDDEN holds) are checked. The
        // first row that is neither an error nor completed, according to Downloads.Impl, needs a
        // foreground service.
        Cursor cursor = mResolver.query(mBaseUri, null, "visibility<>?", new String[]{"2"}, "_id DESC");
        if (cursor == null) {
            return false;
        }

        while (cursor.moveToNext()) {
            int status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
            if (Downloads.Impl.isStatusError(status) ||
                    Downloads.Impl.isStatusCompleted(status)) {
                continue;
            } else {
                needForegroundService = true;
                break;
            }
        }
        cursor.close();

        return needForegroundService;
    }

    /**
     * 单例模式
     *
     * @param context 上下文
     * @return DownloadManager instance
     */
    public static synchronized DownloadManager getInstance(Context context) {
        // The method is synchronized, so two threads cannot both create an instance. The context
        // given on later calls is ignored because the first one has already been stored.
        if (sInstance == null) {
            sInstance = new DownloadManager(context, context.getPackageName());
        }
        return sInstance;
    }

    /**
     * The context parameter is unused. Both getters return the fixed constants, 2147483648 and
     * 1073741824 bytes.
     */
    public static Long getMaxBytesOverMobile(Context context) {
        return DOWNLOAD_MAX_BYTES_OVER_MOBILE;
    }

    public static Long getRecommendedMaxBytesOverMobile(Context context) {
        return DOWNLOAD_RECOMMENDED_MAX_BYTES_OVER_MOBILE;
    }

    /**
     * An empty title returns -1 without touching the database. Otherwise the result is the
     * provider's updated-row count, which is 0 for an unknown id.
     */
    public int modifyTitle(long id, String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        ContentValues updataItem = new ContentValues();
        updataItem.put("title", title);
        return mResolver.update(mBaseUri, updataItem, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
    }

    /**
     * Rows are matched by their current _data value, so every row stored at oldPath gets the new
     * value. fileName is written as given, without path handling.
     */
    public int modifyFileName(String oldPath, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        ContentValues updataItem = new ContentValues();
        updataItem.put("_data", fileName);
        return mResolver.update(mBaseUri, updataItem, "_data=?", new String[]{oldPath});
    }

    /**
     * Returns the source uri of the first row found for the given ids, or null when no row matches
     * or there is no cursor.
     */
    public String getReDownloadDataById(long... ids) {
        Cursor cursor = mResolver.query(mBaseUri, null, getWhereClauseForIds(ids), getWhereArgsForIds(ids), null);
        String backStr = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                backStr = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
            }
            cursor.close();
        }
        return backStr;
    }

    /**
     * 添加一个下载完成的文件
     *
     * @param file the file
     * @param path the origin path
     * @return the resultCode
     */
    public long insert(File file, String path, int downloadType) {
        // Returns the new row id, parsed from the last path segment of the URI the provider
        // returns. The result is -1 when there is no resolver or the insert returns null.
        if (mResolver != null) {
            Uri uri = mResolver.insert(Downloads.Impl.getContentUri(mContext), toContentValues(file, path, downloadType, false));
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * 添加一个下载完成的文件
     *
     * @param file the file
     * @param path the origin path
     * @return the resultCode
     */
    public long insert(File file, String path, int downloadType, boolean moveFile) {
        if (mResolver != null) {
            Uri uri = mResolver.insert(Downloads.Impl.getContentUri(mContext), toContentValues(file, path, downloadType, moveFile));
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * 添加一个下载完成的文件
     *
     * @param file the file
     * @return the resultCode
     */
    public long insert(File file) {
        if (mResolver != null) {
            // Stores an empty origin path and download type 0, with is_move_file false.
            Uri uri = mResolver.insert(Downloads.Impl.getContentUri(mContext), toContentValues(file, "", 0, false));
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * 添加一个下载完成的文件
     *
     * @param file the file
     * @return the resultCode
     */
    public long insert(File file, boolean moveFile) {
        if (mResolver != null) {
            // Same as insert(File) except for the is_move_file flag.
            Uri uri = mResolver.insert(Downloads.Impl.getContentUri(mContext), toContentValues(file, "", 0, moveFile));
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * 添加一个下载完成的文件到下载数据库中
     *
     * @param info 下载信息
     * @return 返回添加后的资源id，不成功则返回负值
     */
    public long insert(DownloadInfo info) {
        if (mResolver != null) {
            // Inserts the info as a finished row through toContentValues(info, false). A
            // non-numeric last path segment would make Long.parseLong throw NumberFormatException,
            // which is not caught here.
            Uri uri = mResolver.insert(Downloads.Impl.getContentUri(mContext), toContentValues(info, false));
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * Same as insert(DownloadInfo) but stores the given is_move_file flag.
     */
    public long insert(DownloadInfo info, boolean moveFile) {
        if (mResolver != null) {
            Uri uri = mResolver.insert(Downloads.Impl.getContentUri(mContext), toContentValues(info, moveFile));
            return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * Describes a download request. The URI to download must use either the
     * {@code http} or {@code https} scheme.
     */
    public static class Request {
        /**
         * NETWORK_MOBILE and NETWORK_WIFI are bits that setAllowedNetworkTypes takes combined.
         * ALL_NETWORK is -1, so every bit is set.
         */
        public static final int ALL_NETWORK = -1;
        public static final int NETWORK_MOBILE = 1 << 0;
        public static final int NETWORK_WIFI = 1 << 1;
        /**
         * This download will be visible and shown in the notifications while
         * in progress and after completion.
         */
        public static final int VISIBILITY_VISIBLE_NOTIFY_COMPLETED = 1;
        /**
         * This download will not show or notify the user
         */
        public static final int VISIBILITY_HIDDEN = 2;
        public static final int VISIBILITY_ONLY_PROGRESS = 3;

        public CharSequence title;

        public CharSequence description;

        public Uri uri;

        public boolean systemPath = false;

        public List<Pair<String, String>> requestHeaders
                = new ArrayList<>();

        public Uri destinationUri;

        public String destinationPath;

        public boolean allowRoaming = true;

        /**
         * 1 << 1 equals NETWORK_WIFI, so a request without setAllowedNetworkTypes is stored as
         * Wi-Fi only.
         */
        public int allowedNetworkTypes = 1 << 1;

        public int visibility = VISIBILITY_VISIBLE_NOTIFY_COMPLETED;

        public boolean visibleInDownloadsUi = true;

        /**
         * -1 is stored as total_bytes when the size is not set with setTotalSize.
         */
        public long totalSize = -1;

        public String mimeType;

        public boolean allowScanning = false;

        public int downloadType = 0;

        public String originPath = "";

        public String referer;

        /**
         * Zero means unset: toContentValues2 writes download_thread_num only when this is
         * positive.
         */
        public int threadNum;

        public String videoCover = "";

        public String videoDuration = "";

        public String userAgent = "";

        /**
         * enqueue copies this into the manager's shared mNeedAutoReName before the row is
         * inserted.
         */
        public boolean needAutoReName = true;

        public DownloadListener listener;

        /**
         * @param uri the HTTP or HTTPS URI to download.
         */
        public Request(Uri uri) {
            // The scheme check is case-sensitive, so only the exact lowercase "http" and "https"
            // pass. Any other scheme, or a URI with no scheme, throws IllegalArgumentException.
            if (uri == null) {
                throw new NullPointerException();
            }
            String scheme = uri.getScheme();
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
            }
            this.uri = uri;
        }


        /**
         * Set the local destination for the downloaded file; the directory is created if missing.
         *
         * @param subPath The absolute directory path.
         * @param hint    The filename to be used to create the file.
         * @return This object
         */
        public Request setDestinationInExternalPublicDir(String subPath, String hint) {
            // subPath is used as an absolute directory. It is created with all missing parents,
            // and an existing non-directory, or a failed mkdirs, throws IllegalStateException
            // before any field changes.
            File parent = new File(subPath);
            if (parent.exists()) {
                if (!parent.isDirectory()) {
                    throw new IllegalStateException(parent.getAbsolutePath()
                            + " already exists and is not a directory");
                }
            } else {
                if (!parent.mkdirs()) {
                    throw new IllegalStateException("Unable to create directory: "
                            + parent.getAbsolutePath());
                }
            }
            setDestination(parent, hint);

            return this;
        }

        private void putIfNotNull(ContentValues values, String key, Object obj) {
            if (obj != null) {
                values.put(key, obj.toString());
            }
        }

        /**
         * Set the local destination URI for the downloaded file.
         */
        public Request setDestinationUri(Uri uri) {
            this.destinationUri = uri;
            return this;
        }

        /**
         * Set the MIME content type of this download.
         */
        public Request setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        private void setDestination(File parent, String hint) {
            if (null == hint) {
                this.destinationUri = null;
            } else {
                this.destinationUri = Uri.withAppendedPath(Uri.fromFile(parent), hint);
                this.destinationPath = parent.getAbsolutePath() + "/" + hint;
            }
        }

        /**
         * Headers are stored in insertion order as http_header_0, http_header_1 and so on, each in
         * the form "name: value". addRequestHeader rejects names containing ':' so the text can be
         * split again at the first colon.
         */
        private void addHeaders(ContentValues values) {
            int i = 0;
            for (Pair<String, String> header : requestHeaders) {
                String headerString = header.first + ": " + header.second;
                values.put("http_header_" + i, headerString);
                i++;
            }
        }

        /**
         * 将request转化为ContentValues存储到数据库
         */
        public ContentValues toContentValues2(String packageName) {
            // The row starts with status 190, which translateStatus maps to STATUS_PENDING.
            // destination is 5 when systemPath is set and 4 otherwise.
            ContentValues toContentValues = new ContentValues();
            assert uri != null;
            toContentValues.put("uri", uri.toString());
            toContentValues.put("is_public_api", true);
            toContentValues.put("notificationpackage", packageName);
            toContentValues.put("destination", systemPath ? 5 : 4);

            // Setup the destination URI
            if (destinationUri != null) {
                toContentValues.put("hint", destinationUri.toString());
            }
            // m3u8 下载时在目标文件同级创建一个同名文件夹，目标路径改为放在该文件夹中
            if ((M3U8Utils.Companion.isM3U8Type(mimeType, "") || UrlUtils.isM3u8Url(uri.toString()))
                    && !TextUtils.isEmpty(destinationPath)) {
                // Example: /sdcard/Movies/a.m3u8 gives prefix /sdcard/Movies and tempPath /a.m3u8.
                // Splitting at the first dot leaves /a, so the folder is /sdcard/Movies/a, or that
                // name followed by the current time in milliseconds if it already exists. The path
                // then becomes /sdcard/Movies/a/a.m3u8. A name with no dot is left unchanged.
                int index = destinationPath.lastIndexOf("/");
                if (index > 0 && index < (destinationPath.length() - 1)) {
                    String prefix = destinationPath.substring(0, index);
                    String tempPath = destinationPath.substring(index);
                    int dotIndex = tempPath.lastIndexOf(".");
                    if (dotIndex > 0 && dotIndex < tempPath.length()) {
                        String folderPath = prefix + tempPath.split("\\.")[0];
                        File folder = new File(folderPath);
                        if (folder.exists()) {
                            folderPath += System.currentTimeMillis();
                            folder = new File(folderPath);
                        }
                        folder.mkdir();
                        // This rewrites the request's own field and creates the folder on disk, so
                        // calling the method a second time on the same Request would nest one
                        // folder deeper.
                        destinationPath = folderPath + tempPath;
                    }
                }
            }
            putIfNotNull(toContentValues, "_data", destinationPath);
            // Unlike the putIfNotNull fields, referer is always written, even when it is null.
            toContentValues.put("referer", referer);

            // allowScanningByMediaScanner switches the stored value from 2 to 0.
            toContentValues.put("scanned", (allowScanning) ? 0 : 2);

            // Copy request headers
            if (!requestHeaders.isEmpty()) {
                addHeaders(toContentValues);
            }

            putIfNotNull(toContentValues, "title", title);
            putIfNotNull(toContentValues, "description", description);
            putIfNotNull(toContentValues, "mimetype", mimeType);
            // videoCover and videoDuration default to "" rather than null, so they are written as
            // empty strings unless they have been set to null.
            putIfNotNull(toContentValues, "video_cover", videoCover);
            putIfNotNull(toContentValues, "video_duration", videoDuration);
            toContentValues.put("visibility", visibility);
            toContentValues.put("allowed_network_types", allowedNetworkTypes);
            toContentValues.put("allow_roaming", allowRoaming);
            toContentValues.put("is_visible_in_downloads_ui", visibleInDownloadsUi);
            toContentValues.put("total_bytes", totalSize);
            toContentValues.put("status", 190);
            if (threadNum > 0) {
                toContentValues.put("download_thread_num", threadNum);
            }

            toContentValues.put("download_type", downloadType);
            toContentValues.put("is_move_file", false);

            if (!TextUtils.isEmpty(userAgent)) {
                toContentValues.put("useragent", userAgent);
            }
            return toContentValues;
        }

        /**
         * Add an HTTP header to be included with the download request.  The header will be added to
         * the end of the list.
         *
         * @param header HTTP header name
         * @param value  header value
         * @return this object
         */
        public Request addRequestHeader(String header, String value) {
            // A null name throws NullPointerException. A null value is stored as "" so addHeaders
            // never writes the text "null".
            if (header == null) {
                throw new NullPointerException("header cannot be null");
            }
            if (header.contains(":")) {
                throw new IllegalArgumentException("header may not contain ':'");
            }
            if (value == null) {
                value = "";
            }
            requestHeaders.add(Pair.create(header, value));
            return this;
        }

        /**
         * Set the title of this download, to be displayed in notifications (if enabled).
         *
         * @return this object
         */
        public Request setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set a description of this download, to be displayed in notifications (if enabled)
         *
         * @return this object
         */
        public Request setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /**
         * @param isSystemPath selects the destination type stored with this request.
         * @return this object
         */
        public Request isSystemPath(boolean isSystemPath) {
            systemPath = isSystemPath;
            return this;
        }

        /**
         * Set whether this download may proceed over a roaming connection. True by default.
         *
         * @param allowed the flag indicating if roaming connections can be used.
         * @return this object
         */
        public Request setAllowedOverRoaming(boolean allowed) {
            allowRoaming = allowed;
            return this;
        }

        /**
         * Restrict the types of networks over which this download may proceed.  By default, the download
         * manager only allows the WIFI
         *
         * @param flags any combination of {@link #NETWORK_MOBILE} and {@link #NETWORK_WIFI}.
         * @return this object
         */
        public Request setAllowedNetworkTypes(int flags) {
            // No check is made on the flags: the int is stored as given. -1 (ALL_NETWORK) allows
            // every network type.
            allowedNetworkTypes = flags;
            return this;
        }

        /**
         * 允许下载完成后由媒体扫描器扫描
         */
        public void allowScanningByMediaScanner() {
            allowScanning = true;
        }

        /**
         * Set the length of the file to download.
         *
         * @return this Request.
         */
        public Request setTotalSize(long mTotalByte) {
            totalSize = mTotalByte;
            return this;
        }

        /**
         * Set whether this download should be displayed in the system's Downloads UI. True by
         * default.
         *
         * @param visible whether to display this download in the Downloads UI
         * @return this object
         */
        public Request setVisibleInDownloadsUi(boolean visible) {
            visibleInDownloadsUi = visible;
            return this;
        }

        /**
         * Controls whether notifications are shown. Defaults to VISIBILITY_VISIBLE_NOTIFY_COMPLETED.
         *
         * @param visibility the new integer value to be set
         */
        public Request setNotificationVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        /**
         * Set DownloadInfo_Type interface
         *
         * @param type The downloadType to be used to identify this DownloadInfo
         */
        public Request setDownloadType(int type) {
            downloadType = type;
            return this;
        }

        /**
         * Set original file storage path
         *
         * @param path The original file storage path
         */
        public Request setOriginPath(String path) {
            originPath = path;
            return this;
        }


        /**
         * Set referer to download video
         *
         * @return this request
         */
        public Request setReferer(String referer) {
            this.referer = referer;
            return this;
        }

        public int getDownloadType() {
            return downloadType;
        }

        public String getOriginPath() {
            return originPath;
        }

        public Request setThreadNum(int num) {
            threadNum = num;
            return this;
        }

        public int getThreadNum() {
            return threadNum;
        }

        public Request setVideoCover(String path) {
            videoCover = path;
            return this;
        }

        public Request setVideoDuration(String duration) {
            videoDuration = duration;
            return this;
        }

        public Request setUA(String ua) {
            userAgent = ua;
            return this;
        }

        /**
         * Whether the file may be renamed automatically (default true).
         */
        public Request setNeedAutoReName(boolean isNeedReName) {
            this.needAutoReName = isNeedReName;
            return this;
        }

        public boolean getNeedAutoReName() {
            return needAutoReName;
        }

        public Request setDownloadListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This is static and takes the request, which enqueue uses to read the listener.
         */
        public static DownloadListener getDownloadListener(Request request) {
            return request.listener;
        }

    }

    /**
     * This class may be used to filter download manager queries.
     */
    public static class Query {
        public static final int ORDER_ASCENDING = 1;

        public static final int ORDER_DESCENDING = 2;

        /**
         * By default results are ordered by lastmod, newest first. The column name is put straight
         * into the ORDER BY text.
         */
        public String orderColumn = "lastmod";
        public int sortDirection = ORDER_DESCENDING;
        /**
         * Include all downloads, regardless of visibility setting.
         */
        public boolean onlyIncludeVisible = false;

        /**
         * Include only the downloads with these IDs.
         */
        public long[] filterIds = null;

        /**
         * Include only downloads with status matching any of the bits set in this value.
         */
        public Integer filterStatus = null;

        /**
         * Include only the download with this ID.
         */
        public Query setFilterById(long... ids) {
            filterIds = ids;
            return this;
        }

        /**
         * Controls whether this query includes only downloads visible in the downloads UI.
         */
        public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
            onlyIncludeVisible = value;
            return this;
        }

        /**
         * Builds a comparison with the value quoted, for example statusClause("=", 190) gives
         * status='190'.
         */
        private String statusClause(String operator, int value) {
            return COLUMN_STATUS + operator + "'" + value + "'";
        }

        /**
         * Puts the separator only between items: ["a", "b"] with " OR " gives "a OR b", one item
         * gives itself, and none give "".
         */
        private String joinClauses(String andOr, Iterable<String> clauses) {
            StringBuilder builder = new StringBuilder();
            boolean needAndOr = false;
            for (String clause : clauses) {
                if (needAndOr) {
                    builder.append(andOr);
                }
                builder.append(clause);
                needAndOr = true;
            }
            return builder.toString();
        }

        public Cursor query2(ContentResolver resolver, String[] projection, Uri contentUri) {
            List<String> selectionParts = new ArrayList<>();
            String[] selectionArgs = null;

            // The id filter uses ? placeholders, and they are the only selection arguments. The
            // status and visibility parts are written into the SQL as literals.
            if (filterIds != null) {
                selectionParts.add(getWhereClauseForIds(filterIds));
                selectionArgs = getWhereArgsForIds(filterIds);
            }

            if (filterStatus != null) {
                List<String> statusClauses = new ArrayList<>();
                // Each requested flag adds one or more exact raw-status tests.
                // STATUS_WAITING_FOR_NETWORK covers both 195 and 196, and STATUS_FAILED covers the
                // whole range from 400 up to but not including 600.
                if ((filterStatus & STATUS_PENDING) != 0) {
                    statusClauses.add(statusClause("=", 190));
                }
                if ((filterStatus & STATUS_RUNNING) != 0) {
                    statusClauses.add(statusClause("=", 192));
                }
                if ((filterStatus & STATUS_PAUSED) != 0) {
                    statusClauses.add(statusClause("=", 193));
                }
                if ((filterStatus & STATUS_WAITING_FOR_NETWORK) != 0) {
                    statusClauses.add(statusClause("=", 195));
                    statusClauses.add(statusClause("=", 196));
                }
                if ((filterStatus & STATUS_WAITING_TO_RETRY) != 0) {
                    statusClauses.add(statusClause("=", 194));
                }
                if ((filterStatus & STATUS_SUCCESSFUL) != 0) {
                    statusClauses.add(statusClause("=", 200));
                }
                if ((filterStatus & STATUS_FAILED) != 0) {
                    statusClauses.add("(" + statusClause(">=", 400)
                            + " AND " + statusClause("<", 600) + ")");
                }

                selectionParts.add(joinClauses(" OR ", statusClauses));
            }

            if (onlyIncludeVisible) {
                selectionParts.add("is_visible_in_downloads_ui != '0'");
            }
            // This is added to every query, so rows soft-deleted by markRowDeleted are never
            // returned through this path.
            selectionParts.add("deleted != '1'");
            String selection = joinClauses(" AND ", selectionParts);

            // Any value other than ORDER_ASCENDING, including ORDER_DESCENDING, sorts descending.
            String orderDirection = (sortDirection == ORDER_ASCENDING ? "ASC" : "DESC");
            String orderBy = orderColumn + " " + orderDirection;

            return resolver.query(contentUri, projection, selection, selectionArgs, orderBy);
        }
    }

    /**
     * Example: ids {3, 7} give {"3", "7"}, one argument for each placeholder that
     * getWhereClauseForIds writes for the same array.
     */
    public static String[] getWhereArgsForIds(long[] ids) {
        String[] whereArgs = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            whereArgs[i] = Long.toString(ids[i]);
        }
        return whereArgs;
    }

    /**
     * Example: ids {3, 7} give "(_id = ? OR _id = ? )". The space after each ? lets the next "OR "
     * follow directly, and one id gives "(_id = ? )".
     */
    public static String getWhereClauseForIds(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append(COLUMN_ID);
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * This class wraps a cursor returned by DownloadProvider -- the "underlying cursor" -- and
     * presents a different set of columns, those defined in the DownloadManager.COLUMN_* constants.
     * Some columns correspond directly to underlying values while others are computed from
     * underlying data.
     */
    public static class DownloadCursor extends CursorWrapper {
        public Uri baseUri;

        public DownloadCursor(Cursor cursor, Uri baseUri) {
            super(cursor);
            this.baseUri = baseUri;
        }

        @Override
        public int getInt(int columnIndex) {
            // Routed through getLong so that status and reason are translated whether a caller
            // reads them as int or long.
            return (int) getLong(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            if (getColumnName(columnIndex).equals(COLUMN_REASON)) {
                // super.getInt reads the raw provider status. this.getInt would return the already
                // translated value, so getReason2 would get the wrong input.
                return getReason2(super.getInt(getColumnIndex(COLUMN_STATUS)));
            } else if (getColumnName(columnIndex).equals(COLUMN_STATUS)) {
                return translateStatus2(super.getInt(getColumnIndex(COLUMN_STATUS)));
            }
            return super.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            return (getColumnName(columnIndex).equals(COLUMN_LOCAL_URI))
                    ? getLocalUri() : super.getString(columnIndex);
        }

        private String getLocalUri() {
            long destinationType = getLong(getColumnIndex("destination"));
            if (destinationType == 4L
                    || destinationType == 5L
                    || destinationType == 6L) {
                String localPath = getString(getColumnIndex(COLUMN_LOCAL_FILENAME));
                if (localPath == null) {
                    return null;
                }
                return Uri.fromFile(new File(localPath)).toString();
            }

            // return content URI for cache download
            long downloadId = getLong(getColumnIndex(COLUMN_ID));
            // For any other destination, the local URI is the provider's item URI, the base URI
            // with this row's id appended.
            return ContentUris.withAppendedId(baseUri, downloadId).toString();
        }

        /**
         * Same mapping as the static getReason. Example: raw 198 translates to
         * ERROR_INSUFFICIENT_SPACE, so the reason is 1006, while raw 200 gives 0.
         */
        private long getReason2(int status) {
            switch (translateStatus2(status)) {
                case STATUS_FAILED:
                    return getErrorCode(status);

                case STATUS_PAUSED:
                    return getPausedReason2(status);

                case STATUS_WAITING_TO_RETRY:
                    return PAUSED_WAITING_TO_RETRY;

                case STATUS_WAITING_FOR_NETWORK:
                    return PAUSED_WAITING_FOR_NETWORK;

                case ERROR_INSUFFICIENT_SPACE:
                    return ERROR_INSUFFICIENT_SPACE;

                default:
                    return 0; // arbitrary value when status is not an error
            }
        }

        /**
         * Same table as the static translateStatus.
         */
        private int translateStatus2(int status) {
            switch (status) {
                case 190:
                    return STATUS_PENDING;

                case 192:
                    return STATUS_RUNNING;

                case 193:
                    return STATUS_PAUSED;

                case 194:
                    return STATUS_WAITING_TO_RETRY;

                case 195:
                case 196:
                case 499:
                    return STATUS_WAITING_FOR_NETWORK;

                case 198:
                    return ERROR_INSUFFICIENT_SPACE;

                case 200:
                    return STATUS_SUCCESSFUL;

                default:
                    assert Downloads.Impl.isStatusError(status);
                    return STATUS_FAILED;
            }
        }

        private long getPausedReason2(int status) {
            switch (status) {
                case 198:
                    return ERROR_INSUFFICIENT_SPACE;
                default:
                    return PAUSED_UNKNOWN;
            }
        }

        /**
         * Same mapping as the static getErrorCode.
         */
        private long getErrorCode(int status) {
            if ((400 <= status && status < 488)
                    || (500 <= status && status < 600)) {
                return status;
            }
            switch (status) {
                case 199:
                    return ERROR_DEVICE_NOT_FOUND;

                case 404:
                case 503:
                case 493:
                case 494:
                case 495:
                case 500:
                    return ERROR_SERVER_PROBLEM;

                case 488:
                    return ERROR_FILE_ALREADY_EXISTS;

                case 489:
                    return ERROR_CANNOT_RESUME;

                case 492:
                    return ERROR_FILE_ERROR;

                case 497:
                    return ERROR_TOO_MANY_REDIRECTS;

                case 498:
                    return ERROR_BLOCKED;

                case 499:
                    return ERROR_BAD_NETWORK;

                default:
                    return ERROR_UNKNOWN;
            }
        }
    }

    /**
     * 创建下载任务
     *
     * @return 下载任务id，创建失败返回-1
     */
    public long enqueue(DownloadManager.Request request) {
        // Returns the new row id, or -1 when the provider returns no URI or any step throws,
        // including parsing the id.
        Uri downloadUri;
        long id;
        try {
            // 自动重命名设置需在写入数据库之前确定
            mNeedAutoReName = request.getNeedAutoReName();
            // Registered before the insert, whose create broadcast it is to hear.
            registerCallback();
            // toContentValues2 may create an m3u8 folder on disk before the insert, and that
            // folder stays even if the insert then fails.
            ContentValues values = request.toContentValues2(mPackageName);
            downloadUri = mResolver.insert(Downloads.Impl.getContentUri(mContext), values);
            if (downloadUri == null) {
                return -1;
            }

            id = Long.parseLong(downloadUri.getLastPathSegment());
            // The listener is paired with the id only after the row exists, so it is keyed by the
            // real new id.
            if (Request.getDownloadListener(request) != null) {
                addDownloadListener(id, Request.getDownloadListener(request));
            }
        } catch (Exception e) {
            return -1;
        }
        return id;
    }

    public void startDownloadService(boolean isCheckTask) {
        // With isCheckTask set, nothing starts unless hasDownloadingTask finds a running row.
        // Passing false always tries to start the service.
        if (isCheckTask && !hasDownloadingTask()) {
            return;
        }
        // On API 26 and above, background starts go through startForegroundService or
        // JobScheduler. On older versions a plain startService is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 进程中是否存在Service
            if (isServiceRunning(DownloadIdentityUtils.getDownloadService().getName(), mContext)) {
                // The service is already running, so the intent only hands it the new work.
                // Exceptions from the start call are ignored.
                try {
                    Intent intent = new Intent();
                    intent.setClassName(mContext.getPackageName(), DownloadIdentityUtils.getDownloadService().getName());
                    intent.setPackage(mContext.getPackageName());
                    mContext.startForegroundService(intent);
                } catch (Exception e) {
                }
                return;
            }
            if (canStartForegroundService()) {
                Intent intent = new Intent();
                intent.setClassName(mContext.getPackageName(), DownloadIdentityUtils.getDownloadService().getName());
                intent.setPackage(mContext.getPackageName());
                mContext.startForegroundService(intent);
                // The service has been started directly, so a job still pending under the shared
                // id is cancelled, which stops it from starting the service a second time.
                JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo ji = jobScheduler.getPendingJob(2097187);
                if (ji != null) {
                    jobScheduler.cancel(2097187);
                }
            } else {
                // Nothing needs a foreground service, so the start is left to the scheduled job.
                startDownloadJobService(mContext);
            }
        } else {
            try {
                Intent intent = new Intent();
                intent.setClassName(mContext.getPackageName(), DownloadIdentityUtils.getDownloadService().getName());
                intent.setPackage(mContext.getPackageName());
                mContext.startService(intent);
            } catch (Exception e) {
            }
        }
    }

    public DownloadParamConfig getDownloadParaConfig() {
        return mDownloadParamConfig;
    }

    public IStatisticCallback getStatisticCallback() {
        return mStatisticCallback;
    }

    public Cursor query(Query query) {
        // Selection, arguments and ordering come from the Query. The projection is
        // UNDERLYING_COLUMNS, which DownloadCursor's computed columns rely on. A null cursor is
        // returned as null.
        Cursor underlyingCursor = query.query2(mResolver, UNDERLYING_COLUMNS, mBaseUri);
        if (underlyingCursor == null) {
            return null;
        }
        return new DownloadCursor(underlyingCursor, mBaseUri);
    }

    public List<DownloadInfo> getAllDownloadedInfo() {
        // All rows with no selection, oldest lastmod first, including rows marked deleted.
        Cursor cursor = mResolver.query(mBaseUri, null, null, null, "lastmod ASC");
        if (cursor == null) {
            return null;
        }
        return cursorToList(cursor);
    }

    public Uri getDownloadUri(long id) {
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    /**
     * Example: raw 488 translates to STATUS_FAILED and gives ERROR_FILE_ALREADY_EXISTS (1009). Raw
     * 194 gives PAUSED_WAITING_TO_RETRY (1), and raw 192 (running) gives 0.
     */
    public static long getReason(int status) {
        switch (translateStatus(status)) {
            case STATUS_FAILED:
                return getErrorCode(status);

            case STATUS_PAUSED:
                return getPausedReason(status);

            case STATUS_WAITING_TO_RETRY:
                return PAUSED_WAITING_TO_RETRY;

            case STATUS_WAITING_FOR_NETWORK:
                return PAUSED_WAITING_FOR_NETWORK;

            case ERROR_INSUFFICIENT_SPACE:
                return ERROR_INSUFFICIENT_SPACE;

            default:
                return 0; // arbitrary value when status is not an error
        }
    }

    /**
     * Translate a database status to a DownloadManager status, replacing failed and paused
     * statuses by their reason codes.
     */
    public static int transformDBStatus(int status) {
        // Unlike translateStatus, failed and paused rows come back as their reason codes. Example:
        // 193 gives PAUSED_UNKNOWN (4), 488 gives 1009, and 200 stays STATUS_SUCCESSFUL (8).
        int translated = translateStatus(status);
        switch (translated) {
            case STATUS_FAILED:
                return getErrorCode(status);

            case STATUS_PAUSED:
                return getPausedReason(status);

            default:
                return translated;
        }
    }

    /**
     * Translate a Downloads.Impl status to a DownloadManager STATUS_* constant.
     */
    public static int translateStatus(int status) {
        switch (status) {
            case 190:
                return STATUS_PENDING;

            case 192:
                return STATUS_RUNNING;

            case 193:
                return STATUS_PAUSED;

            case 194:
                return STATUS_WAITING_TO_RETRY;

            case 195:
            case 196:
            // 499 is treated as waiting for the network here, while getErrorCode maps the same raw
            // value to ERROR_BAD_NETWORK.
            case 499:
                return STATUS_WAITING_FOR_NETWORK;

            // 198 maps straight to the reason code ERROR_INSUFFICIENT_SPACE (1006) rather than to
            // a STATUS_* flag, which is why getReason has a case for that value.
            case 198:
                return ERROR_INSUFFICIENT_SPACE;

            case 200:
                return STATUS_SUCCESSFUL;

            default:
                // Any unlisted code is reported as STATUS_FAILED. The Java assert only takes
                // effect when assertions are enabled, so normally no check is made.
                assert Downloads.Impl.isStatusError(status);
                return STATUS_FAILED;
        }
    }

    public static int getPausedReason(int status) {
        switch (status) {
            case 198:
                return ERROR_INSUFFICIENT_SPACE;
            default:
                return PAUSED_UNKNOWN;
        }
    }

    public static int getErrorCode(int status) {
        // HTTP-like codes from 400 to 487 and from 500 to 599 are returned unchanged, for example
        // 403 gives 403. Only the remaining values reach the switch: 199 gives 1007, 492 gives
        // 1001, and an unlisted value such as 490 gives ERROR_UNKNOWN (1000).
        if ((400 <= status && status < 488)
                || (500 <= status && status < 600)) {
            return status;
        }

        switch (status) {
            case 199:
                return ERROR_DEVICE_NOT_FOUND;

            case 404:
            case 503:
            case 493:
            case 494:
            case 495:
            case 500:
                return ERROR_SERVER_PROBLEM;

            case 488:
                return ERROR_FILE_ALREADY_EXISTS;

            case 489:
                return ERROR_CANNOT_RESUME;

            case 492:
                return ERROR_FILE_ERROR;

            case 497:
                return ERROR_TOO_MANY_REDIRECTS;

            case 498:
                return ERROR_BLOCKED;

            case 499:
                return ERROR_BAD_NETWORK;

            default:
                return ERROR_UNKNOWN;
        }
    }

    /**
     * Marks the download stored at the given path as deleted.
     */
    public int markRowDeleted(String filePath) {
        // Rows are matched by their stored _data path. An empty path returns -1 without a query,
        // and otherwise the result is the provider's updated-row count.
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        return mResolver.update(mBaseUri, values, "_data=?", new String[]{filePath});
    }

    /**
     * Marks the specified downloads as deleted.
     */
    public int markRowDeleted(boolean isNeedDelFile, long... ids) {
        if (ids == null || ids.length == 0) {
            // called with nothing to remove!
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }

        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("is_move_file", isNeedDelFile);
        // A single id is updated through its item URI with no selection. Several ids use the
        // shared ( _id = ? OR ... ) clause on the base URI.
        if (ids.length == 1) {
            return mResolver.update(ContentUris.withAppendedId(mBaseUri, ids[0]),
                    values, null, null);

        } else {
            return mResolver.update(mBaseUri, values,
                    getWhereClauseForIds(ids), getWhereArgsForIds(ids));
        }
    }

    /**
     * Hides the notifications of the specified downloads.
     */
    public int markNotified(long... ids) {
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }

        ContentValues values = new ContentValues();
        // 2 is the value Request.VISIBILITY_HIDDEN holds, and it is also the value the
        // visibility<>? queries in this class skip.
        values.put("visibility", 2);
        if (ids.length == 1) {
            return mResolver.update(ContentUris.withAppendedId(mBaseUri, ids[0]),
                    values, null, null);

        } else {
            return mResolver.update(mBaseUri, values,
                    getWhereClauseForIds(ids), getWhereArgsForIds(ids));
        }
    }

    /**
     * Cancels all visible download notifications and marks them as notified.
     */
    public void cancelAllNotification() {
        Cursor cursor = mResolver.query(mBaseUri, null, "visibility<>?", new String[]{"2"}, null);
        if (cursor == null) {
            return;
        }
        // The array is sized from getCount before iterating, and each visible row's id is put in
        // the next slot as its notification is cancelled.
        long[] ids = new long[cursor.getCount()];
        NotificationHelper helper = new NotificationHelper(mContext);
        int i = 0;
        while (cursor.moveToNext()) {
            long id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
            helper.cancelNotification(id);
            ids[i++] = id;
        }
        cursor.close();
        // Marking is skipped when no rows were visible, because markNotified throws on an empty
        // array.
        if (ids.length > 0) {
            markNotified(ids);
        }
    }

    /**
     * 隐藏指定任务的通知并取消已显示的通知
     *
     * @param id
     */
    public void updataTaskNotifyToHide(long id) {
        ContentValues values = new ContentValues();
        values.put("visibility", 2);
        // The row is hidden in the database first, then its notification is cancelled.
        mResolver.update(mBaseUri, values, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
        NotificationHelper helper = new NotificationHelper(mContext);
        helper.cancelNotification(id);
    }

    @VisibleForTesting
    public int update(long id, ContentValues values) {
        return mResolver.update(ContentUris.withAppendedId(mBaseUri, id), values, null, null);
    }

    public void updateVideoDuration(long id, String duration) {
        ContentValues values = new ContentValues();
        values.put("video_duration", duration);
        mResolver.update(mBaseUri, values, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
    }

    public void clearHeaders(long id) {
        ContentValues values = new ContentValues();
        // Writes empty strings to the header and value columns of this row.
        values.put("header", "");
        values.put("value", "");
        mResolver.update(mBaseUri, values, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
    }

    public void resumeDownload(String dlUrl) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 190);
        contentValues.put("control", 0);
        // Applies to every row whose uri equals dlUrl, resetting it to status 190 with control 0.
        mResolver.update(mBaseUri, contentValues, "uri=?", new String[]{dlUrl});
    }

    public void resumeDownload(long... ids) {
        // The DownloadCursor translates statuses, so these comparisons use STATUS_* flags rather
        // than raw codes. If every row is paused, waiting or out of space (an empty result counts
        // too), status is reset to 190 as well. Otherwise only control is cleared.
        Cursor cursor = query(new Query().setFilterById(ids));
        boolean isPaused = true;
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
                if (status != DownloadManager.STATUS_PAUSED
                        && status != DownloadManager.STATUS_WAITING_TO_RETRY
                        && status != DownloadManager.STATUS_WAITING_FOR_NETWORK
                        && status != ERROR_INSUFFICIENT_SPACE) {
                    isPaused = false;
                    break;
                }
                cursor.moveToNext();

            }
        } finally {
            cursor.close();
        }
        ContentValues contentValues = new ContentValues();
        if (isPaused == true) {
            contentValues.put("status", 190);
        }
        contentValues.put("control", 0);
        mResolver.update(mBaseUri, contentValues, getWhereClauseForIds(ids),
                getWhereArgsForIds(ids));
    }

    public void pauseDownload(long... ids) {
        ContentValues contentValues = new ContentValues();
        // Only control changes to 1, and status is left as it is. resumeDownload and retryDownload
        // write control 0.
        contentValues.put("control", 1);
        mResolver.update(mBaseUri, contentValues, getWhereClauseForIds(ids),
                getWhereArgsForIds(ids));
    }

    public void restartDownload(String dlPath, long... ids) {

        Cursor cursor = query(new Query().setFilterById(ids));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        ContentValues contentValues = new ContentValues();
        // Clears progress, failure count and thread info, sets total_bytes to -2 and _data to
        // null, and returns the rows to status 190. hint is replaced only when dlPath is
        // non-empty, so an empty path keeps the old destination hint.
        contentValues.put("numfailed", 0);
        contentValues.put("current_bytes", 0);
        contentValues.put("total_bytes", -2);
        contentValues.put("control", 0);
        contentValues.put("threads_msg", "");
        contentValues.putNull("_data");
        if (!TextUtils.isEmpty(dlPath)) {
            contentValues.put("hint", dlPath);
        }
        contentValues.put("status", 190);
        mResolver.update(mBaseUri, contentValues, getWhereClauseForIds(ids),
                getWhereArgsForIds(ids));
    }

    public void changeAllowNetworkType(long id, int netType) {
        ContentValues values = new ContentValues();
        // Also resets status to 190, so changing the network types puts the row back to pending.
        // The next method writes exactly the same values.
        values.put("status", 190);
        values.put("allowed_network_types", netType);
        mResolver.update(mBaseUri, values, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
    }

    public void changeAllowNetworkTypeWithPending(long id, int netType) {
        ContentValues values = new ContentValues();
        values.put("status", 190);
        values.put("allowed_network_types", netType);
        mResolver.update(mBaseUri, values, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
    }

    public void setDownloadsTotalBytes(long id, long totalBytes) {
        ContentValues values = new ContentValues();
        values.put("total_bytes", totalBytes);
        mResolver.update(mBaseUri, values, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));
    }

    /**
     * 当任务处于暂停、等待或已完成状态时，更新其存储路径
     */
    public void removeDownloadFile(long id, String downloadPath) {
        // hint and _data are set to downloadPath only when the row's translated status is paused,
        // waiting, out of space or successful. For any other status the update carries no values.
        Cursor cursor = query(new Query().setFilterById(id));
        boolean shouldSetPath = true;
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
                if (status != DownloadManager.STATUS_PAUSED
                        && status != DownloadManager.STATUS_WAITING_TO_RETRY
                        && status != DownloadManager.STATUS_WAITING_FOR_NETWORK
                        && status != ERROR_INSUFFICIENT_SPACE
                        && status != DownloadManager.STATUS_SUCCESSFUL) {
                    shouldSetPath = false;
                    break;
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        ContentValues contentValues = new ContentValues();
        if (shouldSetPath) {
            contentValues.put("hint", downloadPath);
            contentValues.put("_data", downloadPath);
        }
        mResolver.update(mBaseUri, contentValues, getWhereClauseForIds(new long[]{id}), getWhereArgsForIds(new long[]{id}));

    }

    public NotificationChangeListener getNotificationChangeListener() {
        return mNotificationChangeListener;
    }

    public void setDownloadParamConfig(DownloadParamConfig config) {
        mDownloadParamConfig = config;
    }

    public void setStatisticCallback(IStatisticCallback callback) {
        mStatisticCallback = callback;
    }

    public void setNotificationChangeListener(NotificationChangeListener listener) {
        mNotificationChangeListener = listener;
    }

    /**
     * setNotificationSetting
     *
     * @param setting set action click
     */
    public void setNotificationSetting(NotificationSetting setting) {
        mNotificationSetting = setting;
    }

    public NotificationSetting getNotificationSetting() {
        return mNotificationSetting;
    }

    public static class NotificationSetting {
        /**
         * Open the downloaded file
         */
        public static final int ACTION_TYPE_OPEN_FILE = 1;
        /**
         * Open the download task list view
         */
        public static final int ACTION_TYPE_SHOW_LIST = 2;
        /**
         * long stay notification
         */
        public Notification mLongStayNotification = null;
        /**
         * -1 means no long-stay notification. canStartForegroundService needs both the
         * Notification and an id other than -1 before it returns true early.
         */
        public int mLongStayNotificationId = -1;
        /**
         * Expected to be ACTION_TYPE_OPEN_FILE or ACTION_TYPE_SHOW_LIST. The constructor stores
         * any int without checking.
         */
        public int mClickAction;
        public Class mIntentComponent;

        /**
         * Set notification
         *
         * @param action          Perhaps 1 or 2.
         * @param intentComponent Click to launch the component.
         */
        public NotificationSetting(int action, Class intentComponent) {
            mClickAction = action;
            mIntentComponent = intentComponent;
        }
    }

    /**
     * 添加全局下载监听器
     */
    public synchronized void addDownloadListener(DownloadListener listener) {
        // A null listener throws. The receiver is registered first so the listener can hear
        // broadcasts, and the contains check means adding the same listener twice keeps one entry.
        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        registerCallback();

        if (!mGlobalListeners.contains(listener)) {
            mGlobalListeners.add(listener);
        }
    }

    public synchronized void addDownloadListener(long downloadId, DownloadListener listener) {
        // Negative ids throw. The list for an id is created on first use, and a listener is added
        // to it only once. A null listener is not rejected here.
        if (downloadId < 0) {
            throw new IllegalArgumentException("id must be >= 0");
        }
        registerCallback();

        if (!mPairedListeners.containsKey(downloadId)) {
            mPairedListeners.put(downloadId, new ArrayList<DownloadListener>());
        }

        if (!mPairedListeners.get(downloadId).contains(listener)) {
            mPairedListeners.get(downloadId).add(listener);
        }
    }

    public ActivityLifeCycleListener mActivityLifeCycleListener = null;

    private void registerCallback() {
        // Locks on the class rather than the instance. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from the app itself, and any registration exception is ignored.
        synchronized (DownloadManager.class) {
            if (!mHasRegistered) {
                mHasRegistered = true;
                try {
                    ContextCompat.registerReceiver(mContext, mDownloadCallbackReceiver,
                            mDownloadCallbackReceiver.getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);

                } catch (Exception e) {

                }
            }
        }
    }

    public void init(Application appContext) {
        // The service is started only in the app's main process, the one whose name equals the
        // package name, and only when a task is already downloading.
        if (TextUtils.equals(ProcessUtil.getCurrentProcessName(), appContext.getPackageName())) {
            startDownloadService(true);
        }
    }

    /**
     * Removes the specified download listener from the global listeners.
     */
    public synchronized void removeDownloadListener(DownloadListener notifyListener) {
        mGlobalListeners.remove(notifyListener);
    }

    /**
     * Removes the listeners paired with the given download id.
     *
     * @param downloadId download id
     */
    public synchronized void removeDownloadListener(long downloadId) {
        // Drops every listener paired with this id at once.
        mPairedListeners.remove(downloadId);
    }

    public Map<Long, List<DownloadListener>> getPairedListeners() {
        return mPairedListeners;
    }

    public List<DownloadListener> getGlobalListeners() {
        return mGlobalListeners;
    }

    /**
     * Empties both listener collections in place, through the same live objects the getters
     * return.
     */
    public void clearListener() {
        getGlobalListeners().clear();
        getPairedListeners().clear();
    }

    /**
     * OnlyForTest
     *
     * @return true if availiable/otherwise false.
     */
    @VisibleForTesting
    public synchronized boolean isAvalaibleInGlobal(DownloadListener listener) {
        return mGlobalListeners.contains(listener);
    }

    @VisibleForTesting
    public synchronized boolean isAvalaibleInPaired(DownloadListener listener) {
        // True if the listener is paired with any download id.
        for (List<DownloadListener> list : mPairedListeners.values()) {
            if (list.contains(listener))
                return true;
        }
        return false;
    }

}
