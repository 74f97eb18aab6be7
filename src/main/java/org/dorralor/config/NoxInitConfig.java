/*
 * Abstract configuration for an update component. Subclasses must supply the official URL, the
 * notification icon resource and a downloader, while every other hook ships an overridable
 * default. The intercept hooks return false, the two can-show checks return true, and the factory
 * hooks return null. Two collaborators are built lazily and cached in volatile fields: a
 * downloader, and an image loader found by reflection with a CachedImageLoader fallback. Both use
 * double-checked locking on this object, so their first initializations never run at the same
 * time.
 */
package org.dorralor.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.miralor.INoxDialog;
import com.miralor.INoxNotification;
import com.miralor.INoxReporter;
import com.miralor.NoxImageLoader;
import com.miralor.core.DefaultUpdateNotificationAction;
import com.miralor.data.NoxInfo;
import com.miralor.update.NeptuneDownloader;

import java.lang.reflect.Constructor;
import java.util.concurrent.TimeUnit;

import nox.install2.CachedImageLoader;

import org.dorralor.api.middleware.ISdkConfig;

public abstract class NoxInitConfig implements ISdkConfig<NoxInitConfig> {
    public abstract String getOfficialUrl();

    /**
     * 通知栏图标资源
     *
     * @return drawable id
     */
    public abstract int getNotificationIconRes();

    /**
     * getDownloader calls this only while no downloader is cached, and a null result there
     * triggers the reflective fallback rather than an error.
     */
    public abstract NeptuneDownloader createDownloader();

    public INoxReporter getNoxReporter() {
        // 默认实现
        return null;
    }

    /**
     * 拦截"已经是最新版本"的toast提示。
     */
    public boolean onInterceptAlreadyLatestVersionToast(Context context, @Nullable NoxInfo noxInfo) {
        // 默认实现，显示
        return false;
    }

    /**
     * 拦截手动检测更新的toast提示。
     */
    public boolean onInterceptManualCheckUpdateToast(Context context) {
        // 默认实现，显示
        return false;
    }

    /**
     * 当前是否可以显示弹窗。
     */
    public boolean isCurrentCanShowDialog(Context context) {
        // 默认实现，显示
        return true;

    }

    /**
     * 当前是否可以显示更新通知。
     */
    public boolean currentCanShowUpdateNotification(Context context, DefaultUpdateNotificationAction.NotificationBean bean) {
        // 默认实现，显示
        return true;
    }

    /**
     * 创建更新通知。
     */
    public INoxNotification createUpdateNotification(DefaultUpdateNotificationAction.NotificationBean notificationBean) {
        // 默认实现
        return null;
    }

    /**
     * 是否获取root权限。
     */
    public boolean isRootAvailable(Context context) {
        // 默认实现，不获取
        return false;
    }

    /**
     * 拦截开始下载的toast提示。
     */
    public boolean onInterceptStartDownloadToast(Context context, NoxInfo noxInfo) {
        // 默认实现，显示
        return false;
    }

    /**
     * 拦截下载失败的toast提示。
     */
    public boolean onInterceptDownloadFailToast(Context context, NoxInfo noxInfo) {
        // 默认实现，显示
        return false;
    }

    /**
     * 拦截静默安装前的toast提示。
     */
    public boolean onInterceptSilentInstallToast(Context context, NoxInfo noxInfo) {
        // 默认实现，显示
        return false;
    }

    /**
     * 拦截普通安装前的toast提示。
     */
    public boolean onInterceptNormalInstallToast(Context context, NoxInfo noxInfo) {
        // 默认实现，显示
        return false;
    }

    /**
     * 拦截跳转官网。
     */
    public boolean onInterceptGotoOfficialUrl(Context context, String packageName) {
        // 默认实现，不拦截
        return false;
    }

    /**
     * 默认dialog图片。
     * 自定义dialog如果定制了图片需要在这里设置
     */
    public Drawable getDefaultDialogImage(Context context) {
        return null;
    }

    /**
     * 4 hours converts to 14,400,000 ms; override to change the spacing between ordinary dialog
     * popups.
     */
    public long getDialogPopupMinIntervalInMs() {
        // 默认实现4小时
        return TimeUnit.HOURS.toMillis(4);
    }

    /**
     * 1 hour is 3,600,000 ms, shorter than the 4-hour interval used for ordinary dialogs.
     */
    public long getForceDialogPopupMinIntervalInMs() {
        // 默认实现1小时
        return TimeUnit.HOURS.toMillis(1);
    }

    /**
     * 48 hours converts to 172,800,000 ms.
     */
    public long getNotificationPopupMinIntervalInMs() {
        // 默认实现48小时
        return TimeUnit.HOURS.toMillis(48);
    }

    /**
     * Default count of 4; override to return a different threshold.
     */
    public int getDialogNotShowAfterUserClickNotShownTimes() {
        return 4;
    }

    /**
     * Default returns null; this variant takes an Activity, while the manual one below takes only
     * a Context.
     */
    public INoxDialog createUpdateDialog(Activity activity, NoxInfo noxInfo) {
        // 默认实现
        return null;
    }

    public INoxDialog createManualUpdateDialog(Context context, NoxInfo noxInfo) {
        // 默认实现
        return null;
    }

    /**
     * Cached downloader filled by getDownloader under the lock; volatile so the unlocked first
     * check sees a fully published value.
     */
    public volatile NeptuneDownloader downloader;

    /**
     * createDownloader() 返回null时使用 ApolloDownloader
     */
    public NeptuneDownloader getDownloader() {
        // The first check runs without locking, which keeps later calls cheap once a downloader is
        // cached.
        if (downloader == null) {
            synchronized (this) {
                // Checked again under the lock because another thread may have filled the field
                // while this one waited.
                if (downloader == null) {
                    downloader = createDownloader();
                    // If createDownloader returned null, the named ApolloDownloader class is built
                    // reflectively; if that also yields null, the field stays null and the next
                    // call repeats both attempts.
                    if (downloader == null) {
                        downloader = newInstanceForClassName("org.neptune.ext.download.ApolloDownloader");
                    }
                }
            }
        }
        return downloader;
    }

    /**
     * Default returns false, like the intercept hooks.
     */
    public boolean handleDeepLink(Context context, NoxInfo noxInfo) {
        // 默认实现
        return false;
    }


    /**
     * Loads the class by name and calls its no-argument constructor, made accessible so a private
     * one also works. Any exception, such as a missing class or a constructor that throws, is
     * swallowed and yields null. The cast to T is unchecked, so a class of the wrong type fails
     * only when the caller assigns the result.
     */
    @SuppressWarnings({"SameParameterValue", "ConstantConditions"})
    public <T> T newInstanceForClassName(String className) {
        T injector = null;
        try {
            @SuppressWarnings("unchecked")
            Class<T> clazz = (Class<T>) Class.forName(className);
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            injector = constructor.newInstance();
        } catch (Exception unused) {
        }
        return injector;
    }

    @Override
    public Class<NoxInitConfig> getType() {
        return NoxInitConfig.class;
    }

    /**
     * Cached image loader, filled lazily by getImageLoader under the same lock as the downloader.
     */
    public volatile NoxImageLoader imageLoader;

    public NoxImageLoader getImageLoader() {
        if (imageLoader == null) {
            synchronized (this) {
                if (imageLoader == null) {
                    NoxImageLoader manager;
                    // getInstance is invoked as a static method, hence invoke(null). A missing
                    // class or method, a throwing call or a failed cast all land in the catch and
                    // fall back to a new CachedImageLoader.
                    try {
                        manager = (NoxImageLoader) Class.forName("com.miralor.glide.NoxGlide")
                                .getDeclaredMethod("getInstance").invoke(null);
                    } catch (Exception ignored) {
                        manager = new CachedImageLoader();
                    }
                    // Assigned only after a choice is made; if getInstance returned null, the
                    // field stays null and the lookup repeats on the next call.
                    imageLoader = manager;
                }
            }
        }
        return imageLoader;
    }
}
