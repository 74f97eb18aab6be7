/*
 * Queues analytics events for one channel and uploads them in batches. The public enqueue methods
 * can be called from any thread. They only post numbered messages to a HandlerThread owned by the
 * channel, so most list edits and store writes happen on that thread. An event lands in
 * pendingEvents. When the device is online and no upload is running, a debounced message moves the
 * pending events plus the backed-up ones into retryEvents and uploads them on
 * ThreadPools.primaryExecutor; otherwise the pending events are saved to BackupStorage. The
 * flushing flag allows one upload at a time and is cleared by the upload callback, which also
 * moves a failed batch to failedEvents so it can be saved.
 */
package alex.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.biz.AppLifecycleTracker;
import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.zenlatec.analytics.biz.EventCountHandler;
import org.zenlatec.analytics.biz.EventLogger2;
import org.zenlatec.analytics.biz.core.domain.AppEvent;
import org.zenlatec.analytics.utils.AlexCheckUtils;
import org.zenlatec.analytics.utils.AnalyticsStore;
import org.zenlatec.analytics.utils.AppStateUtils;
import org.zenlatec.analytics.utils.BackupStorage;
import org.zenlatec.analytics.utils.ClientInfoUtils;
import org.zenlatec.analytics.utils.PrefsHelper;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.net.NetworkInfoUtil;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestResult;

import alex.core.AlexCore;
import alex.core.ThreadPools;
import alex.upload.EventUploadData;
import alex.upload.UploadRequest;
import alex.upload.UploadResponseParser;

/**
 * Subclasses supply the thread name, the channel type and the backup key; the type is also sent as
 * the upload's flush type.
 */
public abstract class EventChannel extends Channel {

    /**
     * Bound to the channel's own HandlerThread looper; every message id dispatched below is posted
     * through it.
     */
    public Handler handler;

    /**
     * Bundle key for the event in message 1; enqueueEvent and handleEvent repeat the same literal,
     * so all three must stay equal.
     */
    public final String eventLogKey = "b_event_log";

    public final String flushTypeKey = "b_flush_type";

    /**
     * Events received but not yet handed to an upload; handleEvent keeps it at 1001 entries at
     * most, and it is drained into retryEvents or the backup.
     */
    public List<AppEvent> pendingEvents;
    /**
     * 重发的list
     */
    public List<AppEvent> retryEvents;
    /**
     * 失败的list
     */
    public List<AppEvent> failedEvents;

    /**
     * True from the moment sendEvents hands off an upload until its callback runs; it is checked
     * before any other upload is scheduled or started.
     */
    public AtomicBoolean flushing;

    public EventChannel() {
        // The lists are synchronized wrappers because the upload callback clears retryEvents and
        // fills failedEvents on an executor thread while the handler thread also edits them.
        pendingEvents = Collections.synchronizedList(new ArrayList<>());
        retryEvents = Collections.synchronizedList(new ArrayList<>());
        failedEvents = Collections.synchronizedList(new ArrayList<>());
        flushing = new AtomicBoolean(false);

        // getChannelName is a subclass override called during construction, so it must return its
        // value without relying on subclass fields.
        HandlerThread thread = new HandlerThread(getChannelName());
        thread.start();
        // getLooper waits until the thread has started its looper, so the handler below is built
        // on a ready looper.
        Looper looper = thread.getLooper();
        createHandler(looper);
        EventCountHandler.initialize(BaseXalContext.getContext(), looper);
    }

    private void createHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Message ids: 1 adds an event, 2 saves pending events to the backup, 3 uploads
                // pending plus backed-up events, 5 resets first-launch state, and 10 saves failed
                // events. Ids 12, 13, 16 and 17 forward counts, page times and session time to the
                // stores, and 15 runs the heartbeat count. Any other id is ignored.
                switch (msg.what) {
                    case 1:
                        handleEvent(msg);
                        break;
                    case 2:
                        flushPending();
                        break;
                    case 3:
                        backupEvents(msg.getData());
                        break;
                    case 5:
                        flushLogs();
                        break;
                    // Case 10 saves the failed events to the backup.
                    case 10:
                        flushFailed();
                        break;
                    case 12:
                        handleEndEvent(msg.getData());
                        break;
                    case 13:
                        handlePageStart(msg.getData());
                        break;
                    case 16:
                        handlePageEnd(msg.getData());
                        break;
                    case 17:
                        handleSessionEnd(msg.getData());
                        break;
                    case 15:
                        reportHeartbeatCount();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 存入handle队列
     */
    public final void enqueueEvent(AppEvent mEvent, int flushType) {
        // Only the event and the flush type are packed here; all list work waits for handleEvent
        // on the channel thread, so callers never touch the lists directly.
        Message msg = handler.obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("b_event_log", mEvent);
        bundle.putInt("b_flush_type", flushType);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 延时请求上报
     */
    private void scheduleFlush(String remark) {
        // Queued upload messages are removed first, so several requests within 500 ms collapse
        // into one upload.
        handler.removeMessages(3);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 500L);
    }

    public void requestFlush(String remark) {
        // Nothing is scheduled while an upload is running; the pending events wait for a later
        // event or request.
        if (flushing.get())
            return;
        if (NetworkInfoUtil.isNetworkConnected(BaseXalContext.getContext())) {
            scheduleFlush(remark);
        } else {
            // When offline, the pending events are written to the backup after 1 s instead, and
            // the next upload loads them from there.
            scheduleRetry();
        }
    }

    /**
     * 创建重发
     */
    private void scheduleRetry() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        // removeMessages only drops messages already in the queue, so the message obtained above
        // is still sent; repeated calls within 1 s share one backup write.
        handler.removeMessages(2);
        handler.sendMessageDelayed(msg, 1000L);
    }

    private void scheduleFlushTypes() {
        Message msg = handler.obtainMessage();
        msg.what = 10;
        // Failures that arrive within 200 ms of each other share one backup write of failedEvents.
        handler.removeMessages(10);
        handler.sendMessageDelayed(msg, 200L);
    }

    /**
     * 在事件完成时加入filter中
     */
    public final void enqueueEndEvent(String eventName) {
        // The name is counted on the channel thread by handleEndEvent through
        // EventCountHandler.countEvent.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("b_k_e_n", eventName);
        msg.what = 12;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Drops the queued events of one module.
     */
    public final void stopModule(final String module) {
        // The task runs on the channel thread, so it comes after any events already posted for
        // that module.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating a Collections.synchronizedList needs a manual lock on the list;
                // without it, a concurrent add could throw ConcurrentModificationException.
                synchronized (pendingEvents) {
                    java.util.Iterator<AppEvent> it = pendingEvents.iterator();
                    while (it.hasNext()) {
                        // Only pendingEvents is filtered; retryEvents, failedEvents and the backup
                        // keep this module's events.
                        if (it.next().getModuleName().equals(module)) {
                            it.remove();
                        }
                    }
                }
            }
        });
    }

    /**
     * 只用于获取通道延时上报日志计数
     */
    public void scheduleDelayedFlush() {
        // Debounced: calls within 3 s of each other end in a single reportHeartbeatCount run.
        handler.removeMessages(15);
        Message msg = handler.obtainMessage(15);
        handler.sendMessageDelayed(msg, 3000L);
    }

    /**
     * 检测session是否过期
     */
    public final void checkSessionTimeout() {
        long now = System.currentTimeMillis();
        long lastLoadCostTime = AnalyticsStore.getLastLoadCostTime();
        // Short-session mode uses a 10 minute limit (600000 ms), otherwise the limit is 1 hour
        // (3600000 ms). For example, a gap of 700000 ms triggers only in short-session mode, and a
        // negative gap (clock set back) triggers in both modes.
        if (AppStateUtils.isShortSessionMode(BaseXalContext.getContext())) {
            if (now - lastLoadCostTime > 600000L || now - lastLoadCostTime < 0L) {
                EventCountHandler.scheduleFlush();
            }
        } else {
            if (now - lastLoadCostTime > 3600000L || now - lastLoadCostTime < 0L) {
                EventCountHandler.scheduleFlush();
            }
        }
    }

    /**
     * 存入页面时长
     */
    public final void enqueuePageStart(String pageName, long startTime) {
        // handlePageStart records this start time for the page in AnalyticsStore on the channel
        // thread.
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("b_k_p_n", pageName);
        bundle.putLong("b_k_p_u_t", startTime);
        msg.what = 13;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 存入页面起止时间
     */
    public final void enqueuePageEvent(String pageName, long startTime, long endTime) {
        // The start and end use keys different from enqueuePageStart's, and handlePageEnd stores
        // them as one interval.
        Message msg = handler.obtainMessage();
        msg.what = 16;
        Bundle bundle = new Bundle();
        bundle.putString("b_k_p_n", pageName);
        bundle.putLong("b_k_s_t_p", startTime);
        bundle.putLong("b_k_e_t_p", endTime);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 存入时长
     */
    public final void enqueueSessionDuration(long time) {
        // The duration is stored through AnalyticsStore.addSkipSessionTime on the channel thread.
        Message msg = handler.obtainMessage();
        msg.what = 17;
        Bundle bundle = new Bundle();
        bundle.putLong("b_k_s_o_d_t", time);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void handleEvent(Message msg) {
        // Reads the keys written by enqueueEvent; a missing event still runs the flag update and
        // the scheduling below.
        AppEvent mEvent = (AppEvent) msg.getData().getSerializable("b_event_log");
        int flushType = msg.getData().getInt("b_flush_type");
        if (mEvent != null) {
            // The oldest event is dropped only when the size exceeds 1000 before the add, so the
            // list holds at most 1001; once it is full, each new event evicts index 0.
            if (pendingEvents.size() > 1000) {
                pendingEvents.remove(0);
            }
            pendingEvents.add(mEvent);
            // An event for a module sets its message flag to false and its page-send flag to true;
            // each flag is written only when the stored value differs.
            updateModuleFlag(mEvent.getModuleName(), false);//判断该模块是否能发送数据
            updateModuleEnabled(mEvent.getModuleName(), true);
        }
        //更新标识
        updateFlags(pendingEvents);
        // Only the AUTO flush behavior can lead to an upload; any other value saves pending events
        // to the backup after 1 s, unless an upload is running.
        if (flushType == Alex.FlushBehavior.AUTO.ordinal()) {
            if (!flushing.get()) { //通道未flush
                if (NetworkInfoUtil.isNetworkConnected(BaseXalContext.getContext())) {
                    scheduleFlush("dot");
                } else {
                    scheduleRetry();
                }
            }
        } else { //不是自动上报
            if (!flushing.get()) {
                scheduleRetry();
            }
        }
    }

    /**
     * 把失败的event存入本地备份
     */
    private void flushFailed() {
        // The failed list is cleared only when the save reports success; otherwise the events stay
        // in memory.
        if (BackupStorage.saveEvents(failedEvents, getChannelProcessName())) {
            failedEvents.clear();
        }
    }

    /**
     * 把待发送的event存入本地备份
     */
    private void flushPending() {
        // Pending events are likewise cleared only after a successful save.
        if (BackupStorage.saveEvents(pendingEvents, getChannelProcessName())) {
            pendingEvents.clear();
        }
    }

    /**
     * 取出待发送和本地保存的event并上报
     */
    private void backupEvents(Bundle data) {
        // Message.getData returns an empty bundle when none was set, so the messages posted by
        // scheduleFlush pass this check.
        if (null == data) return;
        // Checked again because an upload may have started between scheduling and delivery.
        if (flushing.get()) return;
        // Pending events go first, then the backed-up ones; pending is cleared only after both
        // have been copied into retryEvents.
        retryEvents.addAll(pendingEvents);
        List<AppEvent> appEvent = BackupStorage.loadEvents(getChannelProcessName());
        retryEvents.addAll(appEvent);
        pendingEvents.clear();

        if (null != retryEvents && retryEvents.size() > 0) {
            // The channel type is passed as the upload's flush type.
            uploadEvents(retryEvents, AlexCore.getInstance().getTracker(), getChannelType());
        }
    }

    /**
     * 只用于上传心跳日志去获取当前通道的计数
     */
    private void reportHeartbeatCount() {
        Calendar cHour = null; //获取零点时间
        Calendar cMix = null; //获取东八区时间
        try {
            cHour = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
            cMix = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        } catch (Exception e) {
            return;
        }
        // Truncating to midnight GMT+8 makes curDate identify the calendar day.
        cHour.set(Calendar.HOUR_OF_DAY, 0);
        cHour.set(Calendar.SECOND, 0);
        cHour.set(Calendar.MINUTE, 0);
        cHour.set(Calendar.MILLISECOND, 0);
        long curDate = cHour.getTimeInMillis();
        long cacheDate = PrefsHelper.getLong("_c_date_hb_t", 0L);//缓存时间
        //东八区时间
        long curTime = cMix.getTimeInMillis();
        // Start of the current counting window; it changes only when the window resets, so the 6 h
        // limit (21600000 ms) counts from the window's start, not from the last heartbeat.
        long cacheTime = PrefsHelper.getLong("_c_ts_hb_t", 0L);
        //当前上报日志数
        int currentCount = PrefsHelper.getInt("_count_hb_t", 0);
        //如果时间不匹配就清零
        if (curDate != cacheDate) {
            PrefsHelper.saveLong("_c_date_hb_t", curDate);
            PrefsHelper.saveLong("_c_ts_hb_t", curTime);
            currentCount = 0;
        } else { //如果跟缓存时同一天
            if (curTime - cacheTime > 21600000L) {
                PrefsHelper.saveLong("_c_ts_hb_t", curTime);
                currentCount = 0;
            }
        }
        // Trace: the first call of a day stores the day and time and logs with count 1. A second
        // call within 6 h logs with count 2. A third call gives 3, which is neither saved nor
        // logged, so the stored count stays 2 until the window resets.
        currentCount += 1;
        if (currentCount <= 2) {
            PrefsHelper.saveInt("_count_hb_t", currentCount);
            // Both branches log the same heartbeat event id; the first one configures the logger
            // to log without flushing.
            if (AppStateUtils.shouldLogWithoutFlush()) {
                EventLogger2.getLogger().config().enableLogWithoutFlush().logEvent(67301493);
            } else {
                EventLogger2.getLogger().logEvent(67301493);
            }
        }
    }

    /**
     * 记录事件完成
     */
    private void handleEndEvent(Bundle data) {
        String eventName = data.getString("b_k_e_n");
        EventCountHandler.countEvent(eventName);
    }

    private void updateModuleFlag(String module, boolean isEnable) { //模块是否能发送上报数据
        // The store is written only when the value changes.
        if (isEnable != AnalyticsStore.isMessageEnabled(module)) {
            AnalyticsStore.setMessageEnabled(module, isEnable);
        }
    }

    private void updateModuleEnabled(String module, boolean isEnable) { //能否发送页面数据
        if (isEnable != AnalyticsStore.isMsgSendPageEnabled(module)) {
            AnalyticsStore.setMsgSendPageEnabled(module, isEnable);
        }
    }

    private void handlePageStart(Bundle data) {
        String pageName = data.getString("b_k_p_n");
        long startTime = data.getLong("b_k_p_u_t");
        AnalyticsStore.addPageTime(pageName, startTime);
    }

    private void handlePageEnd(Bundle data) { //把页面起止时间写入文件
        String pageName = data.getString("b_k_p_n");
        long startTime = data.getLong("b_k_s_t_p");
        long endTime = data.getLong("b_k_e_t_p");
        AnalyticsStore.addTimeInterval(pageName, startTime, endTime);
    }

    private void handleSessionEnd(Bundle data) {
        long time = data.getLong("b_k_s_o_d_t");
        AnalyticsStore.addSkipSessionTime(time);
    }

    //在通道线程执行任务
    public boolean postTask(Runnable task) {
        // Returns false if the handler could not queue the task, for example after its looper has
        // quit.
        return handler.post(task);
    }

    /**
     * 上报
     */
    public void uploadEvents(List<AppEvent> events, ConfigBuilderWrapper builder, int flushType) {
        // The callback runs on the executor thread; it empties the list it was given and then
        // clears the flushing flag.
        sendEvents(events, builder, flushType, new FlushCallback() {
            @Override
            public void onFlushResult(int code) {
                // Code 0 means success. For any other code, the events move to failedEvents and a
                // backup save is scheduled in 200 ms; the list passed in is emptied in both cases.
                if (code == 0) {
                    events.clear();
                    flushing.set(false);
                } else {
                    failedEvents.addAll(events);//加入失败的封装中
                    events.clear();
                    flushing.set(false);
                    scheduleFlushTypes();
                }
            }
        });
    }

    /**
     * 上报
     */
    private void sendEvents(final List<AppEvent> events, final ConfigBuilderWrapper builder, final int flushType, final FlushCallback callback) {
        // A call while flushing only logs error code 6; the callback never runs, so the list stays
        // filled and the flag stays set.
        if (flushing.get()) {
            EventLogger2.logErrorCode(6);
        } else {
            // The flag is set before the task is queued, so a second call that arrives before the
            // executor starts the task is refused.
            flushing.set(true); //统一上报事件，锁定该通道
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    EventUploadData uploadData = new EventUploadData(events, null, ClientInfoUtils.getClientInfo(BaseXalContext.getContext()), 0);
                    Context context = BaseXalContext.getContext();
                    UploadRequest request = new UploadRequest(context, builder, uploadData, flushType);
                    ZeusNetworkLayer<List<AppEvent>> layer = new ZeusNetworkLayer<>(context, request, new UploadResponseParser(context, uploadData));
                    ZeusRequestResult result = layer.execute();
                    // Only zeusErrorCode 0 counts as success; the same code is handed to the
                    // callback.
                    boolean success = result.zeusErrorCode == 0;
                    //上报失败时记录错误码
                    if (!success) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("result_code_l", result.zeusErrorCode);
                        EventLogger2.logErrorWithBundle(5, bundle);
                    } else {
                        // Counts successful uploads in prefs under "_count_eus_t".
                        int num = PrefsHelper.getInt("_count_eus_t", 0) + 1;
                        PrefsHelper.saveInt("_count_eus_t", num);
                    }
                    // The callback clears the flushing flag before the URL check runs.
                    callback.onFlushResult(result.zeusErrorCode);
                    //添加Url检测
                    AlexCheckUtils.checkUrlAvailable(result.zeusErrorCode, request.getServerUrl());
                }
            };
            ThreadPools.primaryExecutor.execute(task);
        }
    }

    /**
     * 根据上报日志的名称更新对应的标识
     */
    private void updateFlags(List<AppEvent> events) {
        // Every pending event is scanned on each handleEvent call, not just the new one; any match
        // sets a flag, and after the loop each flagged store is cleared once.
        boolean resetPageTime = false;
        boolean resetInterval = false;
        boolean resetSkip = false;
        for (AppEvent event : events) {
            if (event.getEventName() == 67293045 || event.getEventName() == 67279221)
                resetPageTime = true;
            if (event.getEventName() == 67292789) {
                resetInterval = true;
            }
            if (event.getEventName() == 67289461) {
                resetSkip = true;
            }
        }
        if (resetPageTime)
            AnalyticsStore.clearPageTimes();
        if (resetInterval)
            AnalyticsStore.clearTimeIntervals();
        if (resetSkip)
            AnalyticsStore.clearSkipSessionTime();
    }

    public void scheduleBatchFlush() {
        // Debounced: the first-launch reset runs 30 s after the last call, and cancelBatchFlush
        // stops it.
        handler.removeMessages(5);
        Message msg = handler.obtainMessage();
        msg.what = 5;
        handler.sendMessageDelayed(msg, 30000L);
    }

    public void cancelBatchFlush() {
        handler.removeMessages(5);
    }

    private void flushLogs() {
        AppLifecycleTracker.resetFirstLaunch();
    }

    /**
     * Receives an upload's ZeusRequestResult error code, where 0 means success.
     */
    public interface FlushCallback {
        void onFlushResult(int code);
    }
}
