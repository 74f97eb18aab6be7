/*
 * Collects timing, size, network and outcome data for one request so they can be read back through
 * getters. The expected order is markStart, then markStartProcessRequest, then onReceiveResponse
 * when a response arrives, then finish. Each later step derives a duration only when the earlier
 * timestamp it needs was set, since -1 marks an unset value. Intervals from the start use elapsed
 * time since boot, while connect and response times come from wall-clock milliseconds. Steps are
 * appended as a trace string, and the stored throwable decides whether the request counts as
 * cancelled.
 */
package org.galsatia;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.List;

import okhttp3.Response;

import org.obvabex.common.net.NetworkInfoUtil;

/**
 * Zeus请求的会话，保存一次请求过程中的相关属性
 */
public class ZeusRequestSession {
    /**
     * Used only to read the current connection type in markStartProcessRequest.
     */
    public final Context context;

    /**
     * 是否连接成功
     */
    public boolean connected;

    /**
     * 开始请求的时间，时间基准为设备启动后经过的时间
     */
    public long startElapsedTime = -1;

    /**
     * 开始请求的具体时间
     */
    public long startRequestTime = -1;

    /**
     * 开始处理请求的具体时间
     */
    public long processStartTime = -1;

    /**
     * 接收到响应的时间，时间基准为设备启动后经过的时间
     */
    public long responseReceivedElapsedTime = -1;

    /**
     * 请求字节数
     */
    public long requestSize = -1;

    /**
     * 请求链接大小
     */
    public int urlSize = -1;

    /**
     * 响应字节数
     */
    public long responseSize = -1;

    /**
     * Holds the URL without its query string; see setUrl.
     */
    public String url;

    /**
     * 模块名，区分业务的唯一标识
     */
    public String moduleName = "zeus";

    /**
     * Stays "0" until setResultCode replaces it.
     */
    public String resultCode = String.valueOf(0);

    /**
     * 从开始处理请求到发送请求消耗的时间
     */
    public long connectTime = -1;

    /**
     * 从发送请求到接收到响应消耗的时间
     */
    public long responseTime = -1;

    /**
     * 整个过程总共消耗的时间
     */
    public long totalTime = -1;

    /**
     * Elapsed-time gap between markStart and markStartProcessRequest, or -1 if markStart never
     * ran.
     */
    public long idleTimeBeforeProcess = -1;

    /**
     * Filled by the request body with the time it spent writing the body.
     */
    public long localDataMakeUsedTime = -1;

    public int networkType;

    /**
     * Time from receiving the response until finish, computed in finish.
     */
    public long responseParseTime = -1;

    public long dnsLookupDuration;

    /**
     * dns返回的解析结果地址信息
     */
    public List<InetAddress> addresses;

    /**
     * UA字段
     */
    public String logId;

    /**
     * Trace of steps in the form name/millis joined by '_', e.g. wt0/1000_wt1/1003.
     */
    public StringBuilder steps = new StringBuilder();
    /**
     * 请求失败的异常
     */
    public Throwable throwable;


    public ZeusRequestSession(Context context){
        this.context = context;
    }


    public Throwable getThrowable() {
        return throwable;
    }

    public void setException(Throwable e){
        this.throwable = e;
    }

    public int getNetworkType(){
        return this.networkType;
    }

    public long getResponseParseTime() {
        return responseParseTime;
    }


    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            this.moduleName = moduleName;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        if (url != null) {
            urlSize = url.getBytes().length;
            if (url.contains("?")) {
                this.url = url.substring(0, url.indexOf('?'));
            } else {
                this.url = url;
            }
        }
    }

    public long getRequestSize() {
        // Unset sizes (-1) are clamped to 0, so urlSize 15 with no body size yields 15.
        return Math.max(0, urlSize) + Math.max(0, requestSize);
    }

    public void setRequestSize(long requestSize) {
        // Only the first positive size sticks; once it is set, later calls are ignored, while -1
        // or 0 can still be replaced.
        if(this.requestSize <= 0){
            this.requestSize = requestSize;
        }
    }

    public void markStart() {
        startElapsedTime = SystemClock.elapsedRealtime();
        startRequestTime = System.currentTimeMillis();
    }

    public long getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(long responseSize) {
        this.responseSize = responseSize;
    }


    public void setDNSLookupResult(List<InetAddress> addresses) {
        this.addresses = addresses;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }

    public String getLogId() {
        return logId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getStartRequestTime() {
        return startRequestTime;
    }

    /**
     * 开始处理请求
     */
    public void markStartProcessRequest() {
        processStartTime = System.currentTimeMillis();
        // A positive startElapsedTime means markStart ran; without it the idle time stays -1.
        if (startElapsedTime > 0) {
            idleTimeBeforeProcess = SystemClock.elapsedRealtime() - startElapsedTime;
        }
        //更新网络类型为当前时间的网络类型
        networkType = NetworkInfoUtil.getConnectionType(context);
    }


    public long getIdleTimeBeforeProcess() {
        return idleTimeBeforeProcess;
    }

    public long getLocalDataMakeUsedTime() {
        return localDataMakeUsedTime;
    }

    public void setLocalDataMakeUsedTime(long localDataMakeUsedTime){
        this.localDataMakeUsedTime = localDataMakeUsedTime;
    }

    /**
     * 收到响应
     */
    public void onReceiveResponse(Response response) {
        long requestAt = response.sentRequestAtMillis();
        // Both timestamps come from the response, so responseTime is the send-to-receive time in
        // milliseconds.
        responseTime = response.receivedResponseAtMillis() - requestAt;
        if (processStartTime > 0) {
            // Both the send time and processStartTime are wall-clock milliseconds, so subtracting
            // them is meaningful.
            connectTime = requestAt - processStartTime;
        }
        responseReceivedElapsedTime = SystemClock.elapsedRealtime();

        String headerLogId = response.headers().get("logId");
        // A non-empty logId header overrides any value set by setUA; an empty or missing one keeps
        // it.
        if (!TextUtils.isEmpty(headerLogId)) {
            logId = headerLogId;
        }
    }

    /**
     * 完成统计
     */
    public final void finish() {
        if (startElapsedTime > 0) {
            totalTime = SystemClock.elapsedRealtime() - startElapsedTime;
        }
        // responseReceivedElapsedTime is -1 until onReceiveResponse, so parse time is measured
        // only when a response arrived.
        if(responseReceivedElapsedTime >= 0){
            responseParseTime = SystemClock.elapsedRealtime() - responseReceivedElapsedTime;
        }

        // If no response set connectTime, it falls back to the time from processing start until
        // finish.
        if (connectTime == -1 && processStartTime > 0) {
            connectTime = System.currentTimeMillis() - processStartTime;
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public long getDNSLookupDuration() {
        return dnsLookupDuration;
    }

    public void setDNSLookupDuration(long duration) {
        this.dnsLookupDuration = duration;
    }

    public void setUA(String ua) {
        this.logId = ua;
    }

    /**
     * 设置网络已经连接
     */
    public void setConnected() {
        this.connected = true;
    }



    public void addStep(String step) {
        // The '_' separator is added only between entries, so the string never starts with one.
        if (steps.length() > 0) {
            steps.append('_');
        }
        steps.append(step).append('/').append(System.currentTimeMillis());
    }

    public String getStep() {
        return steps.toString();
    }

    public boolean isCanceled() {
        // Cancellation is inferred solely from the stored throwable's type, so setException
        // decides this.
        return throwable instanceof ZeusRequestCancelledException;
    }
}
