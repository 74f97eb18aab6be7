/*
 * Turns the JSON string of a push message body into a PushMessageBody and reads only the keys its
 * card style uses. A missing number reads as 0, a missing string as an empty string and a missing
 * replace_old as true. Text that is not a JSON object makes parse return null.
 */
package com.peltevio.sdk.push.parser;

import android.text.TextUtils;

import com.peltevio.sdk.push.model.PushMessageBody;

import org.json.JSONObject;

/**
 * PushMessageBodyParser是解析扩展字段中的消息模版字段的解析类
 */
public class PushMessageBodyParser {

    /**
     * 解析PUSH消息中的mMessageBody内容,成PushMessageBody对象
     *
     * @param message 原始数据
     * @return 解析结果PushMessageBody对象
     */
    public static PushMessageBody parse(String message) {
        PushMessageBody messageBody = new PushMessageBody();
        try {
            JSONObject json = new JSONObject(message);
            messageBody.setMessageType(json.optInt("message_type"));
            int cardStyle = json.optInt("card_style");
            messageBody.setCardStyle(cardStyle);
            messageBody.setFeedbackProb(json.optInt("feedback_prob"));
            messageBody.setReplaceOld(json.optBoolean("replace_old", true));
            // Command-mode bodies return here with only id, arg1 and arg2 set; icon, title and the
            // other display fields stay null.
            if (cardStyle == PushMessageBody.STYLE_COMMAND_MODE) {
                messageBody.setCommandId(json.optInt("id"));
                messageBody.setArg1(json.optString("arg1"));
                messageBody.setArg2(json.optString("arg2"));
                return messageBody;
            }
            messageBody.setIcon(json.optString("icon"));
            messageBody.setTitle(json.optString("title"));
            String btnStr = json.optString("button");
            // action_button is read only alongside a non-empty button, so a body without a button
            // leaves both fields null.
            if (!TextUtils.isEmpty(btnStr)) {
                messageBody.setButton(btnStr);
                messageBody.setActionButton(json.optString("action_button"));
            }
            messageBody.setActionMain(json.optString("action_main"));
            messageBody.setExtra(json.optString("extra"));
            if (cardStyle == PushMessageBody.STYLE_BIG_CARD) {
                messageBody.setSubtitle(json.optString("sub_title"));
                messageBody.setBigImage(json.optString("big_image"));
                // A big card keeps tag only when it has no button. For example, a big card with
                // button "Open" ignores any tag key.
                if (TextUtils.isEmpty(btnStr)) {
                    messageBody.setTag(json.optString("tag"));
                }
                messageBody.setDescription(json.optString("description"));
            } else if (cardStyle == PushMessageBody.STYLE_SMALL_CARD) {
                messageBody.setDescription(json.optString("description"));
            }
            return messageBody;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
