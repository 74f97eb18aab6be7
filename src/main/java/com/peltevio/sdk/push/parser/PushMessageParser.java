/*
 * Builds a PushMessage from a map of string fields and skips any message that isIncomingMsgExist
 * reports. It returns a message only when persistIncomingMsg gives a positive result; every other
 * case returns null.
 */
package com.peltevio.sdk.push.parser;

import android.content.Context;

import com.peltevio.sdk.push.model.PushMessage;

import java.util.Map;

/**
 * PushMessageParser是解析与PushMessage相关的类
 */
public class PushMessageParser {
    /**
     * 是否能显示log开关
     */
    public static final boolean DEBUG = false;

    /**
     * 打印tag标识
     */
    public static final String TAG = "push.w" + ".parser";

    /**
     * 解析PUSH消息流下来的数据,成PushMessage对象
     *
     * @param context    上下文
     * @param messageObj 原始数据
     * @param dispatchTs 消息下发的时间戳
     * @return 解析结果PushMessage对象
     */
    public static PushMessage parse(Context context, Map<String, String> messageObj, long dispatchTs) {

        try {
            // A missing or non-numeric time, module, validtime or messageType throws here or
            // below, and the catch turns it into a null return.
            long remoteMessageTime = Long.parseLong(messageObj.get("time"));
            // A dispatch time of 0 means none was given, so the message's own time is used
            // instead. For example, dispatchTs 0 with time 1700 gives mServerTime 1700.
            if (dispatchTs == 0) {
                dispatchTs = remoteMessageTime;
            }

            final PushMessage pushMessage = new PushMessage();
            pushMessage.mRemoteMessageId = messageObj.get("messageId");
            pushMessage.mModule = Integer.parseInt(messageObj.get("module"));
            pushMessage.mMessageBody = messageObj.get("body");
            pushMessage.mRemoteMessageTime = remoteMessageTime;
            pushMessage.mMsgExpire = Long.parseLong(messageObj.get("validtime"));
            pushMessage.mMessageType = Integer.parseInt(messageObj.get("messageType"));
            pushMessage.mServerTime = dispatchTs;
            if (PushMessage.isIncomingMsgExist(context, pushMessage)) {
                return null;
            }

            if (pushMessage.persistIncomingMsg(context) > 0) {
                return pushMessage;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
