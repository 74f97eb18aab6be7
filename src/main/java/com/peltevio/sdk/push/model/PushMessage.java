/*
 * Maps one push message to and from a row of push_messages. readFromCursor builds a message from a
 * query row. isIncomingMsgExist looks the server id up, so a duplicate can be caught before
 * persistIncomingMsg inserts the message. notifyMessageReceived then tells this app's receivers by
 * broadcast.
 */
package com.peltevio.sdk.push.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.peltevio.sdk.push.PushConstants;
import com.peltevio.sdk.push.data.DbHelper;

/**
 * One push message as stored in the push_messages table.
 */
public class PushMessage {
	/**
	 * Stays -1 until persistIncomingMsg stores the row id that insert returns, which is itself -1
	 * when the insert fails.
	 */
	public long mLocalMessageId = -1;
	public String mRemoteMessageId;
	public int mModule;
	public int mMessageType;
	public String mMessageBody;
	public long mRemoteMessageTime;
	/** Valid time in seconds, as sent by the server. */
	public long mMsgExpire;
	public long mServerTime;

	/**
	 * A missing column or any read error gives null instead of an exception, so callers must check
	 * the result.
	 */
	public static PushMessage readFromCursor(Cursor cursor) {
		try {
			PushMessage message = new PushMessage();
			message.mLocalMessageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			message.mRemoteMessageId = cursor.getString(cursor.getColumnIndexOrThrow("msg_id"));
			message.mModule = cursor.getInt(cursor.getColumnIndexOrThrow("msg_module"));
			message.mMessageType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
			message.mMessageBody = cursor.getString(cursor.getColumnIndexOrThrow("msg_body"));
			message.mRemoteMessageTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_remotetime"));
			message.mMsgExpire = cursor.getLong(cursor.getColumnIndexOrThrow("msg_expire"));
			message.mServerTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_servertime"));
			return message;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isIncomingMsgExist(Context context, PushMessage message) {
		// A message without a server id never counts as already stored.
		if (message.mRemoteMessageId == null) {
			return false;
		}
		Cursor cursor = DbHelper.getReadableDB(context).query("push_messages", new String[]{"_id"},
				"msg_id=?", new String[]{message.mRemoteMessageId}, null, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public long persistIncomingMsg(Context context) {
		ContentValues values = new ContentValues();
		values.put("msg_id", mRemoteMessageId);
		values.put("msg_module", mModule);
		values.put("msg_type", mMessageType);
		values.put("msg_body", mMessageBody);
		values.put("msg_remotetime", mRemoteMessageTime);
		values.put("msg_expire", mMsgExpire);
		// The local expiry is an absolute time in seconds: the current time plus the valid time.
		// For example, a current time of 1000 s with mMsgExpire 3600 gives 4600.
		values.put("msg_localexpire", System.currentTimeMillis() / 1000 + mMsgExpire);
		values.put("msg_servertime", mServerTime);
		// Each new row starts at status -1, the same as the table default.
		values.put("msg_status", -1);
		mLocalMessageId = DbHelper.getWritableDB(context).insert("push_messages", null, values);
		return mLocalMessageId;
	}

	public void notifyMessageReceived(Context context) {
		Intent intent = new Intent(PushConstants.ACTION_ON_RECEIVED_PUSHMESSAGE);
		// setPackage limits the broadcast to this app's receivers.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
