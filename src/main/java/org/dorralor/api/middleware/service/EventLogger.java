package org.dorralor.api.middleware.service;

import android.os.Bundle;

/**
 * Custom event reporting keyed by an integer event id.
 */
public interface EventLogger {

    /**
     * 通用自定义事件上报方法
     *
     * @param bundle 自定义事件参数, 以key-value 的形式
     */
    void logEvent(int eventId, Bundle bundle);
}
