/*
 * Sets up the push SDK from manifest meta-data and wires its callbacks to the game. initPush reads
 * three meta-data values and returns early if any is missing. It then builds the SDK with two of
 * them, registers an interceptor under the third, and configures the notification UI. Each
 * incoming message body is cached in a static map keyed by its main action, so that when a
 * notification is opened the body can be found and handed either to Unity or to a newly launched
 * app activity.
 */
package com.sylatec.library.util;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.library.SylatecPUSHBridge;
import com.sylatec.library.R;
import com.unity3d.player.UnityPlayer;
import com.peltevio.sdk.push.DefaultPushExtension;
import com.peltevio.sdk.push.IConfiguration;
import com.peltevio.sdk.push.IUIConfiguration;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.PushUI;
import com.peltevio.sdk.push.model.PushMessage;
import com.peltevio.sdk.push.model.PushMessageBody;
import com.peltevio.sdk.push.notify.NotifyResources;

import java.util.HashMap;

import org.zenlatec.analytics.Alex;
import org.obvabex.common.impl.BaseXalContext;

public class PushInitor {

    public static final String TAG = "SylatecSDK";

    /**
     * Written by the interceptor and read by openApp. Nothing in this class removes entries, and a
     * later message with the same main action replaces the earlier body.
     */
    public static HashMap<String, String> pushMessageBodyMap = new HashMap<>();

    public static void initPush(Application app) {

        PackageManager pm = app.getPackageManager();

        // Push settings come from the manifest meta-data: PUSH_APP_ID, PRODUCT_APP_ID and PUSH_TO_TYPE
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without package info or meta-data, push is never initialised and nothing is reported
        // beyond the stack trace above.
        if (appInfo == null) {
            return;
        }

        Bundle metaData = appInfo.metaData;

        if (metaData == null) {
            return;
        }

        Object appKey = metaData.get("PUSH_APP_ID");
        Log.i(TAG, "PAK" + appKey);
        if (appKey == null) {
            return;
        }

        // Bundle.get returns an Integer or Float when the manifest value is numeric, so toString
        // is used to get a String for either kind.
        final String pushAppId = appKey.toString();

        appKey = metaData.get("PRODUCT_APP_ID");
        Log.i(TAG, "PAI" + appKey);
        if (appKey == null) {
            return;
        }

        final String productAppId = appKey.toString();

        appKey = metaData.get("PUSH_TO_TYPE");
        Log.i(TAG, "PTT" + appKey);
        if (appKey == null)
            return;

        final String pushToType = appKey.toString();

        // Failures while building the push SDK are logged and end initialisation; the extension
        // and UI registration below are skipped.
        try {

            // The anonymous IConfiguration hands the SDK the product id and push app id read
            // above; both are final so the inner class can capture them.
            PushSdk.newBuilder(app)
                    .initConfiguration(new IConfiguration() {
                        @Override
                        public String getPid() {
                            return productAppId;
                        }

                        @Override
                        public String getAppId() {
                            return pushAppId;
                        }
                    })
                    .build();
        } catch (Exception e) {
            //抛出需要办法让开发者知道
            Log.e(TAG, "Push SDK initialisation failed", e);
            return;
        }


        // The extension is registered under the PUSH_TO_TYPE value from the manifest. intercept
        // returns whatever SylatecPUSHBridge decides for the raw body.
        PushSdk.registerPushExtensions(pushToType, new DefaultPushExtension() {
            @Override
            public boolean intercept(Context context, PushMessage message, PushMessageBody body) {

                // The body is cached before the bridge runs, so a later tap on the notification
                // can find it by the same main action key.
                pushMessageBodyMap.put(body.getActionMain(), message.mMessageBody);

                return SylatecPUSHBridge.intercept(message.mMessageBody);
            }
        });

        PushUI.initConfiguration(new IUIConfiguration() {
            @Override
            public void loadUrlByLiteBrowser(String first, String key) {
                openApp(key);
            }

            // An unknown key yields an empty message, so the game still receives a call even when
            // no body was cached.
            private void openApp(String key) {

                String message = pushMessageBodyMap.get(key);
                if (message == null) {
                    message = "";
                }

                // When SylaTecInitProvider.activityCount is exactly 1, the body goes straight to
                // the Unity object SylaTecSDKObj through ReceivePushMessage. Any other count
                // starts the app's launch activity with the body in the PUSH_BODY extra.
                if (SylaTecInitProvider.activityCount == 1) {
                    UnityPlayer.UnitySendMessage("SylaTecSDKObj", "ReceivePushMessage", message);
                } else {
                    Context context = BaseXalContext.getContext();
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    intent.putExtra("PUSH_BODY", message);
                    context.startActivity(intent);
                }
            }

            @Override
            public void openXapplink(String text) {

                openApp(text);

                // After routing the message, an analytics event of type push is logged with the
                // source marker and the tapped text.
                String eventType = "push";
                int eventCode = 67262581;
                Bundle b = new Bundle();
                b.putString("from_source_s", "push-nofi");
                b.putString("text_s", text);
                Alex.newLogger(eventType).logEvent(eventCode, b);

            }

            @Override
            public NotifyResources getNotifyResources(int type) {
                NotifyResources res = new NotifyResources();
                Context context = BaseXalContext.getContext();
                int smallIconResId = context.getApplicationInfo().icon;

                // On Lollipop and later the drawable ic_alpha_logo in the app takes precedence; if
                // it is absent, getIdentifier returns 0 and the library's push_small_icon is used
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    smallIconResId = context.getResources().getIdentifier("ic_alpha_logo", "drawable", context.getPackageName());
                    if (smallIconResId == 0) {
                        smallIconResId = R.drawable.push_small_icon;
                    }
                }

                // This covers older devices whose application icon id is 0. For example, on API 19
                // with an app icon set, that icon stays; on API 21 without ic_alpha_logo,
                // push_small_icon is used.
                if (smallIconResId == 0) {
                    smallIconResId = R.drawable.push_small_icon;
                }

                res.smallIconResId = smallIconResId;
                // NotificationChannel exists only from Android O, so the channel id and channel
                // are filled in only there and stay unset on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    res.channelID = "_push";
                    NotificationChannel channel = new NotificationChannel(res.channelID, "Game PUSH", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription("Game Tips");
                    res.notificationChannel = channel;
                }
                return res;
            }
        });

    }

}
