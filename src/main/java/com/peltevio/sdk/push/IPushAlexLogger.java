/*
 * Event names and values put into logging bundles under keys such as name_s, action_s and
 * result_code_s, plus the sink those bundles go to.
 */
package com.peltevio.sdk.push;

import android.os.Bundle;

public interface IPushAlexLogger {
    // module
    String MODULE = "_push";

    String ACTION_BIND = "bind";
    // 绑定失败
    String ACTION_BIND_RESULT_CODE_ERROR = "error";
    // 本地缓存中已经绑定
    String ACTION_BIND_RESULT_CODE_LOCAL = "local";
    // server返回code=0
    String ACTION_BIND_RESULT_CODE_SERVER = "server";

    String ACTION_APP_ACTIVE = "app_active";

    String ACTION_RECEIVE_MESSAGE = "push_receive_message";

    String ACTION_RECEIVE_MESSAGE_SDK = "sdk_receive_msg";

    String ACTION_NOTIFY_CLICK = "push_notify_click";

    String ACTION_NOTIFY_CLICK_BUG = "push_notify_click_bug";

    String ACTION_TOKEN = "token";

    // 当前token为黑名单
    String ACTION_TOKEN_BLACKLISTED = "token_blacklisted";

    // 系统通知是否打开
    String ARE_NOTIFICATIONS_ENABLED = "are_notifications_enabled";

    /**
     * PushSdk's implementation forwards each category and bundle unchanged to
     * WrapperXalContext.logEvent under the tag push.
     */
    void log(int category, Bundle bundle);
}
