/*
 * Static helpers for push binding and the local message store. bindConn checks the registration
 * id, saves a non-empty client id in the key-value store and posts a bind request carrying the
 * caller's listeners. The mark-read and delete methods work one message at a time on the
 * push_messages table by local id, and getAllUnreadMessage reads unread, unexpired rows newest
 * first. Every database call goes through DbHelper's shared helper.
 */
package com.peltevio.sdk.push.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.peltevio.sdk.push.data.DbHelper;
import com.peltevio.sdk.push.exception.InvalidParamException;
import com.peltevio.sdk.push.mgr.PushKeyValueHelper;
import com.peltevio.sdk.push.model.PushMessage;
import com.peltevio.sdk.push.request.PushBindRequest;
import com.peltevio.sdk.push.response.PushBindResponse;
import com.peltevio.sdk.push.response.PushResponse;
import com.peltevio.sdk.push.response.ResponseListener;
import com.peltevio.sdk.push.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    public static final String TAG = "push.w.PushMsgMgr";
    public static final boolean DEBUG = false;

	/**
	 * Ids that are empty or 512 or more characters long go to the response's onError and no
	 * request is sent; with a null response the call just returns. A 512-character id is rejected,
	 * while 511 passes.
	 */
	public static void bindConn(@NonNull Context context, String clientId, String registrationId, PushBindResponse pushBindResponse) {
        if (TextUtils.isEmpty(registrationId) || registrationId.length() >= 512) {
            if (pushBindResponse != null) {
                pushBindResponse.onError(new InvalidParamException("Registration id is invalid : " + registrationId));
            }
        } else {
            // Both listeners stay null when no response object is given, so the request is built
            // without callbacks.
            ResponseListener responseListener = null;
            PushResponse.ErrorListener errorListener = null;
            if (pushBindResponse != null) {
                responseListener = pushBindResponse.getResponseListener();
                errorListener = pushBindResponse.getErrorListener();
            }

            // An empty clientId leaves the stored client id unchanged but is still passed to the
            // request.
            if (!TextUtils.isEmpty(clientId)) {
                PushKeyValueHelper.put(context, PushKeyValueHelper.KEY_CLIENT_ID, clientId);
            }

            OkHttpUtils.post(new PushBindRequest(context, clientId, registrationId, responseListener, errorListener));
        }
    }

    /**
     * Wraps the message in a one-element list so the batch method does the update; returns false
     * only for a null message.
     */
    public static boolean markMessageRead(@NonNull Context context, PushMessage message) {
        if (message == null) {
            return false;
        }

        List<PushMessage> messages = new ArrayList<PushMessage>(1);
        messages.add(message);
        return markMessagesRead(context, messages);
    }

    /**
     * Returns true for any non-null list, even when no row changed; messages with a negative local
     * id are skipped.
     */
    public static boolean markMessagesRead(@NonNull Context context, List<PushMessage> messages) {
        if (messages == null) {
            return false;
        }

        for (PushMessage message : messages) {
            if (message.mLocalMessageId < 0) {
                continue;
            }

            ContentValues contentValues = new ContentValues();
            // Status 1 replaces -1, and the where clause only matches rows still at -1, so marking
            // an already read message changes nothing.
            contentValues.put("msg_status", Integer.valueOf(1));
            SQLiteDatabase database = DbHelper.getWritableDB(context);
            database.update("push_messages",
                            contentValues,
                            "_id=" + message.mLocalMessageId + " and msg_status=-1",
                            null);
        }

        return true;
    }

    /**
     * Deletes each row by local id; negative ids are skipped and any non-null list returns true.
     */
    public static boolean deleteMessages(@NonNull Context context, List<PushMessage> messages) {
        if (messages == null) {
            return false;
        }

        for (PushMessage message : messages) {
            if (message.mLocalMessageId < 0) {
                continue;
            }

            DbHelper.getWritableDB(context).delete("push_messages",
                    "_id=" + message.mLocalMessageId,
                    null);
        }

        return true;
    }

    public static List<PushMessage> getAllUnreadMessage(@NonNull Context context) {
        // Expiry is compared in seconds: a clock of 12,345,678 ms becomes 12,345, and only rows
        // whose msg_localexpire is greater than that are returned.
        long currentTime = System.currentTimeMillis() / 1000;
        String selection = "msg_status=-1 AND msg_localexpire > " + currentTime;
        final SQLiteDatabase database = DbHelper.getReadableDB(context);
        Cursor cursor = database.query("push_messages",
                null,
                selection,
                null,
                null,
                null,
                "msg_servertime desc");

        List<PushMessage> messages = new ArrayList<PushMessage>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PushMessage message = PushMessage.readFromCursor(cursor);
                    // Rows that readFromCursor turns into null are left out of the result.
                    if (message != null) {
                        messages.add(message);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return messages;
    }
}
