/*
 * Schedules analytics report uploads on its own "up_ch" handler thread. enqueueUpload does nothing
 * unless AlexThreshold.ENABLE_ALEX is enabled. Otherwise it wraps a new IntervalPolicy in
 * ReportPolicyData, stores it with the flush mode in a bundle, and posts message 7 after 5 s. The
 * handler passes that bundle and this channel to a new ImmediateReporter.
 */
package alex.channel;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import org.zenlatec.analytics.AlexThreshold;
import org.zenlatec.analytics.biz.core.domain.ReportPolicyData;

import alex.report.ImmediateReporter;
import alex.report.IntervalPolicy;
import alex.report.ReportPolicy;

/**
 * 统计分析上传的通道
 */
public class UploadChannel extends Channel {
    public Handler uploadHandler;

    public UploadChannel() {
        HandlerThread thread = new HandlerThread("up_ch");
        thread.start();
        createHandler(thread.getLooper());
    }

    public static UploadChannel create(){
        return new UploadChannel();
    }

    private void createHandler(Looper looper) {
        uploadHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 7:
                        new ImmediateReporter().reportNow(msg.getData(),UploadChannel.this);
                        break;
                }
            }
        };
    }

    public final void enqueueUpload(int flushMode) {
        if(!AlexThreshold.ENABLE_ALEX.isEnable()){
            return;
        }
        // Any queued upload is cancelled first, so calls within 5 s collapse into one report that
        // carries only the latest flush mode.
        uploadHandler.removeMessages(7);
        //使用序列化
        ReportPolicyData data = ReportPolicyData.create(createUploadTask());
        Bundle bundle = new Bundle();
        // ReportPolicyData goes into the bundle as a Parcelable, so ImmediateReporter must read it
        // back under the same key "b_k_s_d".
        bundle.putParcelable("b_k_s_d",data);
        bundle.putInt("b_k_s_f_s",flushMode);
        Message msg = uploadHandler.obtainMessage();
        msg.what = 7;
        msg.setData(bundle);
        uploadHandler.sendMessageDelayed(msg,5000L);
    }

    private ReportPolicy createUploadTask(){
        //创建统计分析task
        return new IntervalPolicy();
    }

    @Override
    public String getChannelName() {
        return null;
    }

    @Override
    public int getChannelType() {
        return 3;
    }

    @Override
    public String getChannelProcessName() {
        return null;
    }
}
