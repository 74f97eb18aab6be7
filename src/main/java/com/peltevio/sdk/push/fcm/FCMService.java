/*
 * Receives Firebase Cloud Messaging callbacks for the push SDK. For each message it logs an
 * app-active event if the message arrives within 15 seconds of SDK init. For a data payload it
 * then logs the receipt, stores the send time, parses the data into a PushMessage and notifies it.
 * A new token is logged, stored as the refresh token and passed to PushBindManager, while tokens
 * containing BLACKLISTED are logged and dropped.
 */
package com.peltevio.sdk.push.fcm;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltevio.sdk.push.PushBindManager;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.mgr.PushKeyValueHelper;
import com.peltevio.sdk.push.model.PushMessage;
import com.peltevio.sdk.push.parser.PushMessageParser;

public class FCMService extends FirebaseMessagingService {

	public static final String TAG = "push.w.fcm";
	public static final boolean DEBUG = false;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		long current = System.currentTimeMillis();
		// Milliseconds since PushSdk recorded its init time; a message 9,000 ms after init falls
		// inside the 15,000 ms window and is logged with to_destination_s "9000".
		long coldStartTime = current - PushSdk.mApplicationInitTime;
		if (coldStartTime <= 15 * 1000) {
			Bundle map = new Bundle();
			map.putString("name_s", "_push");
			map.putString("action_s", "app_active");
			map.putString("to_destination_s", String.valueOf(coldStartTime));
			PushSdk.getAlexLogWatcher().log(67244405, map);
		}
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Bundle map = new Bundle();
			map.putString("name_s", "_push");
			map.putString("action_s", "sdk_receive_msg");
			String messageId = remoteMessage.getMessageId();
			map.putString("trigger_s", messageId);
			PushSdk.getAlexLogWatcher().log(67244405, map);

			// The server send time is saved in the key-value store and also passed to the parser
			// with the payload.
			long vc = remoteMessage.getSentTime();
			PushKeyValueHelper.put(this, PushKeyValueHelper.KEY_PUSH_SERVER_TIME, String.valueOf(vc));
			PushMessage message = PushMessageParser.parse(this, remoteMessage.getData(), vc);
			if (message != null) {
				message.notifyMessageReceived(this);
			}

		}
		remoteMessage.getNotification();
	}

	@Override
	public void onNewToken(String token) {
		// An empty token returns at once, with no log entry.
		if (TextUtils.isEmpty(token)) {
			return;
		} else if (token.contains("BLACKLISTED")) {
				Bundle map = new Bundle();
				map.putString("name_s", "_push");
				map.putString("action_s", "token_blacklisted");
				PushSdk.getAlexLogWatcher().log(67244405, map);
			return;
		} else {
				Bundle map = new Bundle();
				map.putString("name_s", "_push");
				map.putString("action_s", "token");
				PushSdk.getAlexLogWatcher().log(67244405, map);
		}

		FirebaseRefreshToken.putToken(this, token);
		// The stored FCM token is reset to an empty string, while the new token is kept under the
		// refresh key.
		PushKeyValueHelper.put(this, PushKeyValueHelper.KEY_FCM_TOKEN, "");

		sendRegistrationToServer(token);
	}

	/**
	 * Not implemented.
	 */
	private void scheduleJob() {
	}

	private void handleNow() {
		Log.d(TAG, "Short lived task is done.");
	}

	/**
	 * Passes the new token on to the push binding manager.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
		PushBindManager.getInstance().sendRegistrationToServer(token);
	}

	/**
	 * Not implemented.
	 *
	 * @param messageBody FCM message body received.
	 */
	private void sendNotification(String messageBody) {
	}
}
