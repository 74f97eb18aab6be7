package org.teltabex.xrg.registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.RegistrationHelper;
import org.obvabex.common.net.NetworkInfoUtil;

/**
 * Receives registration broadcasts and schedules the matching report tasks on the main thread.
 */

public class ActionReceiver extends BroadcastReceiver {


    public long lastTriggerTime = 0;
    public MessageHandler handler = new MessageHandler();

    /**
     * Runs on the main looper, so reports and flushes never overlap each other. Kinds 1 to 5 carry
     * a report name in obj and a level in arg1, and 7 flushes. Any other kind falls through to
     * default.
     */
    public static class MessageHandler extends Handler {

        public boolean active = false;

        public static boolean setActive(MessageHandler h, boolean value) {
            h.active = value;

            return value;
        }

        private MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    // Only a level of 20 turns this on. A level of 21 or 0 leaves it off.
                    boolean dbEnabled = 20 == msg.arg1;
                    String msgObj = (String) msg.obj;

                    ReportManager.getInstance().report(msgObj, dbEnabled);
                    break;
                case 7:
                    ReportManager.getInstance().flush();
                    break;
                default:
                    break;
            }
        }
    }

    public ActionReceiver() {
        super();
        handler.sendEmptyMessageDelayed(6, 20000);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals("fc709be0-fede-4426-ad4f-6e29c66.e5b18")) {
            // This broadcast also stamps the time, so the once-a-minute limit below counts it too.
            lastTriggerTime = System.currentTimeMillis();

            final String actionName = intent.getStringExtra("extra_action_name");
            intent.getStringExtra("extra_action_data");

            dispatchAction(actionName);
            return;
        }

        String reportAction = null;
        //网络发生变化
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // A connectivity change while offline is not reported, and it does not touch the
            // throttle time.
            if (!NetworkInfoUtil.isNetworkConnected(context)) {
                return;
            }
            reportAction = "net_connectivity_bn";
        }
        if (action.equals("051df83b-10f2-46bf-91dc-d141e6e36.fdd")) {
            reportAction = "main_activity_start_bn";
            MessageHandler.setActive(handler, true);
        }
        if (reportAction != null) {
            // Report at most once a minute, unless the clock went backwards.
            long during = System.currentTimeMillis() - lastTriggerTime;
            if(during >= 0 && during < TimeUnit.MINUTES.toMillis(1)) {
                return;
            }
            lastTriggerTime = System.currentTimeMillis();
            ReportManager.report(reportAction, "");
        }

    }

    /**
     * Each branch removes pending messages of its own kind and the shared retry (2) before
     * posting, so a burst of the same broadcast collapses into one delayed report. The delays of
     * 1000 to 1600 ms keep the reports in a fixed order, with the flush (7) last.
     */
    private void dispatchAction(String actionName) {

        final int dbLevel;
        Message msg;
        if ("init_start_bn".equals(actionName)) {
            if (!XalContext.registered()) {
                handler.removeMessages(1);
                handler.removeMessages(2);
                msg = handler.obtainMessage(1, 21, 0, "start");
                handler.sendMessageDelayed(msg, 1000L);
            } else {
                // Zeroing the stamp lets the next connectivity or start report pass the one-minute
                // limit straight away.
                lastTriggerTime = 0;
            }
        } else if ("referrer_api_bn".equals(actionName) || "referrer_bn".equals(actionName)) {
            handler.removeMessages(2);
            handler.removeMessages(3);
            msg = handler.obtainMessage(3, 20, 0, "referrer");
            handler.sendMessageDelayed(msg, 1200L);
        } else if ("shumeng_poll_bn".equals(actionName)) {
            handler.removeMessages(2);
            handler.removeMessages(4);
            msg = handler.obtainMessage(4, 20, 0, "shumeng");
            handler.sendMessageDelayed(msg, 1300L);
        } else if (ActionNames.DEVICE_POLL.equals(actionName)) {
            handler.removeMessages(2);
            handler.removeMessages(5);
            msg = handler.obtainMessage(5, 20, 0, "device");
            handler.sendMessageDelayed(msg, 1300L);
        } else if ("net_connectivity_bn".equals(actionName) || "main_activity_start_bn".equals(actionName) || "reg_success".equals(actionName)) {
            // The level is 20 when the flag is set, otherwise 21 while unregistered. It is 0 once
            // registered, and then no retry is posted, but the flush is still scheduled.
            if (RegistrationHelper.getInt("nrf_act_alw_fe_reg", 0L) > 0) {
                dbLevel = 20;
            } else {
                dbLevel = XalContext.registered() ? 0 : 21;
            }
            if (dbLevel != 0) {
                handler.removeMessages(2);
                Handler handler2 = handler;
                handler2.sendMessageDelayed(handler2.obtainMessage(2, dbLevel, 0, "retry"), 1400L);
            }
            handler.removeMessages(7);
            handler.sendEmptyMessageDelayed(7, 1600L);
        }
    }
}
