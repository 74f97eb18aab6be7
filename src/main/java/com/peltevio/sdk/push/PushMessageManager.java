package com.peltevio.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.peltevio.sdk.push.api.IPushExtension;
import com.peltevio.sdk.push.api.PushManager;
import com.peltevio.sdk.push.model.PushMessage;
import com.peltevio.sdk.push.utils.Singleton;

import java.util.HashMap;
import java.util.List;

public class PushMessageManager {

    public static final String TAG = "push.w.PMM";

    public static final boolean DEBUG = ModuleConfig.DEBUG;

    public static final Singleton<PushMessageManager> INSTANCE = new Singleton<PushMessageManager>() {
        @Override
        public PushMessageManager create() {
            return new PushMessageManager();
        }
    };

    public static PushMessageManager getInstance() {
        return INSTANCE.get();
    }

    public Context mContext;

    public static final int MSG_HANDLER_MSG = 101;

    public Handler mHandler;

    private PushMessageManager() {
        mContext = PushSdk.getGlobalContext();
    }

    /**
     * Keyed by message type as a decimal string; lookups use String.valueOf of
     * PushMessage.mMessageType, so keys must be in the same form.
     */
    public final HashMap<String /* msgType */, IPushExtension> extensions = new HashMap<>();

    public void init() {
        registerPushMessageReceiver();
    }

    public void onDestroy() {
        extensions.clear();
        unregisterPushMessageReceiver();
    }

    /**
     * Null or empty types are ignored; a new extension replaces the old one. A non-numeric type is
     * still registered but gets no numeric message type.
     */
    public void registerPushExtensions(String msgType, IPushExtension ext) {
        if (ext == null) {
            return;
        }

        if (TextUtils.isEmpty(msgType)) {
            return;
        }

        extensions.remove(msgType);
        extensions.put(msgType, ext);

        try {
            ext.setMessageType(Integer.valueOf(msgType));
        } catch (NumberFormatException e) {
        }
    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (PushConstants.ACTION_ON_RECEIVED_PUSHMESSAGE.equals(intent.getAction())) {
                // Unread messages are loaded on the executor, then passed to the main-thread
                // handler, so extensions always run on the main looper.
                PushExecutor.getInstance().getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        List<PushMessage> list = PushManager.getAllUnreadMessage(context);
                        if (list != null && !list.isEmpty()) {
                            Message msg = new Message();
                            msg.what = MSG_HANDLER_MSG;
                            msg.obj = list;
                            // The handler is null after onDestroy, and messages loaded after that
                            // are dropped.
                            if (mHandler == null) return;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    };

    private void unregisterPushMessageReceiver() {
        try {
            if (mMessageReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mMessageReceiver);
            }
        } catch (Exception e) {
            // ignore
        }
        if (mHandler != null) {
            mHandler = null;
        }
    }

    private void registerPushMessageReceiver() {
        // Without a global context, neither the receiver nor the handler is set up, and broadcasts
        // are never handled.
        if (PushSdk.getGlobalContext() == null) {
            return;
        }
        IntentFilter registerIntentFilter = new IntentFilter();
        registerIntentFilter.addAction(PushConstants.ACTION_ON_RECEIVED_PUSHMESSAGE);
        try {
            ContextCompat.registerReceiver(mContext, mMessageReceiver, registerIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
        if (mHandler == null) {
            mHandler = new Handler(mContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_HANDLER_MSG:
                            handlePushMessage(mContext, (List<PushMessage>) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * One failing extension does not stop the others; exceptions are ignored. Messages whose type
     * has no registered extension are skipped.
     */
    private void handlePushMessage(Context context, List<PushMessage> messages) {
        int cnt = messages.size();

        for (int i = 0; i < cnt; i++) {
            PushMessage message = messages.get(i);

            if (message != null && extensions.size() > 0) {
                IPushExtension extension = extensions.get(String.valueOf(message.mMessageType));
                if (extension != null) {
                    try {
                        extension.handleMessage(message, context);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
