/*
 * Abstract base for push extensions: subclasses handle a received PushMessage with a Context, and
 * a settable public field records their message type.
 */
package com.peltevio.sdk.push.api;

import android.content.Context;

import com.peltevio.sdk.push.model.PushMessage;

/**
 * Base class for push extensions.
 */
public abstract class IPushExtension {
    public int messageType;

    public abstract boolean handleMessage(PushMessage pushMessage, Context context) throws Exception;

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
