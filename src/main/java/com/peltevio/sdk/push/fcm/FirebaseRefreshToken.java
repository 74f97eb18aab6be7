package com.peltevio.sdk.push.fcm;

import android.content.Context;

import com.peltevio.sdk.push.mgr.PushKeyValueHelper;

/**
 * Stores the latest FCM refresh token in the key-value store.
 */
public class FirebaseRefreshToken {

    /**
     * Thin wrapper so callers need not know the key name.
     */
    public static void putToken(Context context, String token) {
        PushKeyValueHelper.put(context, PushKeyValueHelper.KEY_FCM_REFRESH_TOKEN, token);
    }

    public static String getToken(Context context) {
        return PushKeyValueHelper.get(context, PushKeyValueHelper.KEY_FCM_REFRESH_TOKEN);
    }
}
