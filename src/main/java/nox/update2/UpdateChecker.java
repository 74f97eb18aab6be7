/*
 * Contract for asynchronous update checks: checkUpdate reports through ResultCallback, and
 * Provider2 supplies UpdateChecker instances to UpdateFactory.
 */
package nox.update2;

import android.content.Context;

/**
 * 检测更新interface
 */
public interface UpdateChecker {
    /**
     * 检测更新接口回调方法
     */
    interface ResultCallback {
        void onResult(boolean success, int code, Object o);
    }

    /**
     * 更新检测提供者
     */
    interface Provider2 {
        UpdateChecker get();
    }

    void checkUpdate(Context context, String type, ResultCallback resultCallback);
}
