/*
 * Binds this device's push token to the client id on the server, retrying on screen-on until a
 * bind succeeds. init takes the application context and registers the receiver. It then sets up
 * the HTTP client and makes the first attempt on the shared executor. Each attempt checks the
 * token and app version cached through PushKeyValueHelper, then the time of the last try. The
 * server callback sets the volatile mBindSuccess, which ends retries.
 */
package com.peltevio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.peltevio.sdk.push.api.PushManager;
import com.peltevio.sdk.push.fcm.FirebaseRefreshToken;
import com.peltevio.sdk.push.mgr.PushKeyValueHelper;
import com.peltevio.sdk.push.response.PushBindResponse;
import com.peltevio.sdk.push.utils.OkHttpUtils;
import com.peltevio.sdk.push.utils.Singleton;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.PackageInfoUtil;
import org.json.JSONObject;

public class PushBindManager {

    public static final String TAG = "push.w.PBM";

    public static final boolean DEBUG = ModuleConfig.DEBUG;

    /**
     * create builds the instance that getInstance returns; the constructor is private.
     */
    public static final Singleton<PushBindManager> INSTANCE = new Singleton<PushBindManager>() {
        @Override
        public PushBindManager create() {
            return new PushBindManager();
        }
    };

    public static PushBindManager getInstance() {
        return INSTANCE.get();
    }

    /**
     * Application context taken from PushSdk; null until init runs.
     */
    public Context mContext;

    private PushBindManager() {
    }

    /**
     * Written by the server callback on executor threads and read by the receiver and
     * bindConnection, hence volatile.
     */
    public volatile boolean mBindSuccess = false;

    public BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Only screen-on leads to a retry; the other registered action also reaches here and
            // is ignored.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (!mBindSuccess) {
                    bindConnection();
                }
            }
        }
    };

    public void init() {
        mContext = PushSdk.getGlobalContext();
        IntentFilter registerIntentFilter = new IntentFilter();
        registerIntentFilter.addAction(PushConstants.ACTION_ON_RECEIVED_PUSHMESSAGE);
        registerIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        try {
            // A failure here is swallowed: screen-on retries are lost, but the first attempt below
            // still runs.
            ContextCompat.registerReceiver(mContext, mScreenOnReceiver, registerIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
        PushExecutor.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                // Runs before the first bindConnection, within the same task.
                OkHttpUtils.init();
                bindConnection();
            }
        });
    }

    /**
     * 尝试进行绑定操作
     */
    private synchronized void bindConnection() {
        // Synchronized because init's task, the receiver and setExtParam all call it; it stops
        // early without a client id or once a bind has succeeded.
        if (TextUtils.isEmpty(XalContext.getClientId())) {
            return;
        }
        if (mBindSuccess) {
            return;
        }
        String token = PushKeyValueHelper.get(mContext, "_fcm_token");
        String vc = PushKeyValueHelper.get(mContext, "_vc");
        if (!TextUtils.isEmpty(vc)) {
            // A stored version code that differs from the running one means the app changed
            // version. The cached token then goes back to FirebaseRefreshToken, and the cached
            // token and bind time are cleared before a new bind is tried.
            if (BaseXalContext.getVersionCode() != Integer.parseInt(vc)) {
                FirebaseRefreshToken.putToken(mContext, token);
                PushKeyValueHelper.put(mContext, "_fcm_token", "");
                PushKeyValueHelper.put(mContext, "_bind_time", "");
                token = null;
            }
        }
        // A cached token counts as already bound: only a local result is logged, nothing is sent,
        // and mBindSuccess stays false.
        if (!TextUtils.isEmpty(token)) {
            Bundle bundle = new Bundle();
            bundle.putString("name_s", IPushAlexLogger.MODULE);
            bundle.putString("action_s", IPushAlexLogger.ACTION_BIND);
            bundle.putString("result_code_s", IPushAlexLogger.ACTION_BIND_RESULT_CODE_LOCAL);
            PushSdk.getAlexLogWatcher().log(67244405, bundle);
            return;
        }

        // 检测间隔小于指定时间后不再绑定
        if (!shouldBindAgain()) {
            return;
        }

        // An empty token ends this attempt until the next trigger.
        token = FirebaseRefreshToken.getToken(mContext);

        if (TextUtils.isEmpty(token)) {
            return;
        }
        sendRegistrationToServer(token);
    }

    public void sendRegistrationToServer(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Stamped before the request is queued, so attempts within the interval are skipped even
        // if this one fails.
        PushKeyValueHelper.put(mContext, "_bind_time", String.valueOf(System.currentTimeMillis()));
        PushExecutor.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                PushManager.bindConn(mContext, XalContext.getClientId(), token, new PushBindResponse(mContext) {

                    @Override
                    public void onSuccessResponse(int code, String desc, JSONObject jsonResult,
                                                  Bundle extra) {
                        // Only code 0 counts as success. The token moves from FirebaseRefreshToken
                        // into the local cache together with the current version code, and later
                        // attempts check both.
                        if (code == 0) {

                            FirebaseRefreshToken.putToken(getContext(), "");
                            PushKeyValueHelper.put(getContext(), "_fcm_token", token);
                            PushKeyValueHelper.put(getContext(), "_vc", PackageInfoUtil.getSelfVersionCode(getContext()) + "");
                            mBindSuccess = true;
                            Bundle bundle = new Bundle();
                            bundle.putString("name_s", IPushAlexLogger.MODULE);
                            bundle.putString("action_s", IPushAlexLogger.ACTION_BIND);
                            bundle.putString("result_code_s", IPushAlexLogger.ACTION_BIND_RESULT_CODE_SERVER);
                            PushSdk.getAlexLogWatcher().log(67244405, bundle);
                        } else {
                            // Any other code, or an error response, leaves mBindSuccess false, so
                            // later triggers can retry once the interval has passed.
                            mBindSuccess = false;
                            logBindError();
                        }
                    }

                    @Override
                    public void onErrorResponse(Exception e) {
                        mBindSuccess = false;
                        logBindError();
                    }
                });
            }
        });
    }

    private void logBindError() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", IPushAlexLogger.MODULE);
        bundle.putString("action_s", IPushAlexLogger.ACTION_BIND);
        bundle.putString("result_code_s", IPushAlexLogger.ACTION_BIND_RESULT_CODE_ERROR);
        PushSdk.getAlexLogWatcher().log(67244405, bundle);
    }

    /**
     * Allows a bind if the clock moved back or if more than bindInterval hours have passed. A
     * missing or non-numeric stamp leaves thenTime at 0, so the check passes. Example: an interval
     * of 24 gives 86,400,000 ms, so a stamp 3,600,000 ms old blocks the bind.
     */
    private boolean shouldBindAgain() {
        long now = System.currentTimeMillis();
        long thenTime = 0;
        try {
            thenTime = Long.valueOf(PushKeyValueHelper.get(mContext, "_bind_time"));
        } catch (NumberFormatException e) {
        }
        int bindInterval = PushSdkProp.getInstance().getBindInterval();
        return now < thenTime || now - thenTime > bindInterval * 60 * 60 * 1000;
    }

    public Bundle mExtParam;

    /**
     * Ignores null or empty bundles; otherwise merges them into mExtParam, flags it with _custom=1
     * and tries a bind.
     */
    public void setExtParam(Bundle param) {
        if (param == null || param.size() == 0) {
            return;
        }
        if (mExtParam == null) {
            mExtParam = new Bundle();
        }
        mExtParam.putInt("_custom", 1);
        mExtParam.putAll(param);
        bindConnection();
    }

    /**
     * Returns the live bundle, or null until setExtParam has received a non-empty one.
     */
    public Bundle getExtParam() {
        return mExtParam;
    }

    public void onDestroy() {
        unregisterReceiver();
    }

    /**
     * Skipped before init; the exception from unregistering a receiver that is not registered is
     * swallowed.
     */
    private void unregisterReceiver() {
        try {
            if (mScreenOnReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mScreenOnReceiver);
            }
        } catch (Exception e) {
        }
    }
}
