/*
 * Queues LogData records on its own "sd_ch" handler thread and uploads them for the POLARIS
 * module, one upload at a time. Each record added triggers either an upload 500 ms later (when
 * online) or a backup save 1 s later (when offline), unless an upload is already running. An
 * upload combines pending records with those loaded from BackupStorage into sentData and sends
 * them on ThreadPools.primaryExecutor. A failed batch is saved back to the backup, and the
 * uploading flag blocks overlapping uploads until the request returns.
 */
package alex.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zenlatec.analytics.SimplifyBiz;
import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.zenlatec.analytics.biz.EventLogger2;
import org.zenlatec.analytics.biz.core.domain.LogData;
import org.zenlatec.analytics.utils.AlexCheckUtils;
import org.zenlatec.analytics.utils.BackupStorage;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.net.NetworkInfoUtil;
import org.obvabex.common.utils.ProcessUtil;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestResult;

import alex.core.AlexCore;
import alex.core.ThreadPools;
import alex.upload.HttpStatusParser;
import alex.upload.SimplifyUploadRequest;

public class SimplifyChannel  extends Channel {
    public Handler handler;

    /**
     * Same literal as the key used by enqueueData and handleData.
     */
    public final String simplifyDataKey = "b_simplify_data";

    public List<LogData> pendingData;

    /**
     * The batch currently being uploaded; the upload callback empties it whatever the result.
     */
    public List<LogData> sentData;

    /**
     * Set by sendData before the upload task is queued and cleared after the request returns.
     */
    public AtomicBoolean uploading;

    public SimplifyChannel() {
        pendingData = Collections.synchronizedList(new ArrayList<>());
        sentData = Collections.synchronizedList(new ArrayList<>());
        uploading = new AtomicBoolean(false);

        HandlerThread thread = new HandlerThread("sd_ch");
        thread.start();
        createHandler(thread.getLooper());
    }

    public static SimplifyChannel create(){
        return new SimplifyChannel();
    }

    private void createHandler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Ids: 1 adds a record, 2 saves pending records to the backup, 3 uploads; other
                // ids are ignored.
                switch (msg.what) {
                    case 1:
                        handleData(msg);
                        break;
                    case 2:
                        flushPending();
                        break;
                    case 3:
                        uploadPendingData();
                        break;
                }
            }
        };
    }

    public final void enqueueData(LogData data) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putSerializable("b_simplify_data", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 延时请求上报
     */
    private void scheduleFlush(String remark) {
        // Queued upload messages are removed first, so bursts of calls within 500 ms end in one
        // upload.
        handler.removeMessages(3);
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 500L);
    }

    public void requestFlush(String remark) {
        if (uploading.get())
            return;
        if (NetworkInfoUtil.isNetworkConnected(BaseXalContext.getContext())) {
            scheduleFlush(remark);
        } else {
            scheduleRetry();
        }
    }

    /**
     * 创建重发
     */
    private void scheduleRetry() {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.removeMessages(2);
        handler.sendMessageDelayed(msg, 1000L);
    }

    private void handleData(Message msg) {
        LogData mData = (LogData) msg.getData().getSerializable("b_simplify_data");
        if (mData != null) {
            // The oldest record is dropped only when the size exceeds 800, so the list holds at
            // most 801.
            if (pendingData.size() > 800) {
                pendingData.remove(0);
            }
            pendingData.add(mData);
        }

        if(uploading.get()){
            return;
        }
        // Every accepted record reschedules, so a steady stream arriving faster than every 500 ms
        // keeps pushing the upload back.
        if (NetworkInfoUtil.isNetworkConnected(BaseXalContext.getContext())) {
            scheduleFlush("dot");
        } else {
            scheduleRetry();
        }
    }

    /**
     * 把待发送的数据存入本地备份
     */
    private void flushPending() {
        BackupStorage.saveLogData(pendingData, getChannelProcessName());
        pendingData.clear();
    }

    private void uploadPendingData() {
        if (uploading.get()) {
            return;
        }
        //取出保存在本地的和pending list的log数据做上传
        sentData.addAll(pendingData);
        // Pending records come first, then those loaded from the backup for this process.
        sentData.addAll(BackupStorage.loadLogData(getChannelProcessName()));
        pendingData.clear();
        if (null != sentData && sentData.size() > 0) {
            // getChannelType, which is 0, is passed as the flush type.
            uploadData(sentData, AlexCore.getInstance().getTracker(), getChannelType());
        }
    }

    @Override
    public String getChannelName() {
        return "sd_ch";
    }

    @Override
    public int getChannelType() {
        return 0;
    }

    @Override
    public String getChannelProcessName() {
        // The backup key joins the process name, the POLARIS module name and "_sd", so each
        // process keeps its own backup.
        return ProcessUtil.getCurrentProcessName() + "_" + SimplifyBiz.POLARIS.getModuleName() + "_sd";
    }

    /**
     * 上报
     */
    public void uploadData(List<LogData> logs, ConfigBuilderWrapper builder, int flushType) {
        sendData(logs, builder, flushType, new SimplifyFlushCallback() {
            @Override
            public void onFlushResult(int code) {
                if (code == 0) {
                    logs.clear();
                    uploading.set(false);
                } else {
                    // On failure the batch is written straight back to the backup instead of being
                    // kept in memory, then cleared; the next upload loads it again.
                    BackupStorage.saveLogData(logs, getChannelProcessName());//加入失败的封装中
                    logs.clear();
                    uploading.set(false);
                }
            }
        });
    }

    private void sendData(final List<LogData> logs, final ConfigBuilderWrapper builder, final int flushType, final SimplifyFlushCallback callback) {
        // A call while uploading only logs error code 6 and leaves the list untouched.
        if (uploading.get()) {
            EventLogger2.logErrorCode(6);
        } else {
            uploading.set(true); //统一上报数据，锁定该通道
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Context context = BaseXalContext.getContext();
                    SimplifyUploadRequest request = new SimplifyUploadRequest(logs, SimplifyBiz.POLARIS.getModuleName(), "", 1, builder);
                    ZeusNetworkLayer<Boolean> layer = new ZeusNetworkLayer<>(context, request, new HttpStatusParser());
                    ZeusRequestResult result = layer.execute();
                    int code = result.zeusErrorCode;
                    // Any nonzero zeusErrorCode counts as failure; the callback runs on the
                    // executor thread before the URL check.
                    callback.onFlushResult(result.zeusErrorCode);
                    uploading.set(false);//结束上报锁标志
                    //添加Url检测
                    AlexCheckUtils.checkUrlAvailable(result.zeusErrorCode, request.getServerUrl());
                }
            };
            ThreadPools.primaryExecutor.execute(task);
        }
    }

    public interface SimplifyFlushCallback {
        void onFlushResult(int code);
    }
}
