/*
 * Default push handler: it parses a non-empty message body and logs a receive event. Unless a
 * subclass intercepts, it then hands the message to PushHelper and marks it read. It returns true
 * only when the message was handled here.
 */
package com.peltevio.sdk.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.api.IPushExtension;
import com.peltevio.sdk.push.api.PushManager;
import com.peltevio.sdk.push.model.PushMessage;
import com.peltevio.sdk.push.model.PushMessageBody;
import com.peltevio.sdk.push.parser.PushMessageBodyParser;
import com.peltevio.sdk.push.util.PushHelper;

public class DefaultPushExtension extends IPushExtension {

    @Override
    public boolean handleMessage(PushMessage message, Context context) {
        if (message != null) {
            String msgBody = message.mMessageBody;
            if (!TextUtils.isEmpty(msgBody)) {
                PushMessageBody pushMsgBody = PushMessageBodyParser.parse(msgBody);
                // Logged before the intercept check, so intercepted messages are logged too;
                // trigger_s holds the remote message id, and type_s and url_s come from the parsed
                // body.
                Bundle bundle = new Bundle();
                bundle.putString("name_s", IPushAlexLogger.MODULE);
                bundle.putString("action_s", IPushAlexLogger.ACTION_RECEIVE_MESSAGE);
                bundle.putString("trigger_s", message.mRemoteMessageId);
                bundle.putString("type_s", pushMsgBody.getMessageType() + "");
                bundle.putString("url_s", pushMsgBody.getActionMain());
                PushSdk.getAlexLogWatcher().log(67244405, bundle);
                // When intercept returns true, handling and marking read are both skipped and
                // handleMessage reports false.
                if (!intercept(context, message, pushMsgBody)) {
                    PushHelper.handleMessage(context, pushMsgBody, message.mRemoteMessageId);

                    PushManager.markMessageRead(context, message);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hook for subclasses; the default never intercepts.
     */
    public boolean intercept(Context context, PushMessage message, PushMessageBody body) {
        return false;
    }
}
