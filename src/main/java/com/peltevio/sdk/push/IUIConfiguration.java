/*
 * Host callbacks, registered through PushUI, for opening links and pages and picking notification
 * resources per message type.
 */
package com.peltevio.sdk.push;

import com.peltevio.sdk.push.notify.NotifyResources;

public interface IUIConfiguration {
    void openXapplink(String url);

    void loadUrlByLiteBrowser(
            String title,
            String url);

    NotifyResources getNotifyResources(
            int msgType);
}
