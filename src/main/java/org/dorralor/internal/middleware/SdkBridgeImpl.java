/*
 * Central object handing out three registries (services, boot options and SDKs), each built once
 * per bridge, plus app info and a process strategy set from outside. canRun defers to the
 * strategy. getService goes through the service registry, so unregistered services fall back to
 * stubs. install records the app info before passing its fields on to BaseXalContext.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.obvabex.common.impl.BaseXalContext;
import org.dorralor.api.middleware.AppInfo;
import org.dorralor.api.middleware.BootOptionsRegistry;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkProcessStrategy;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.SdkRegistry;
import org.dorralor.api.middleware.ServiceRegistry;

public class SdkBridgeImpl implements ISdkBridge {
    public AppInfo appInfo;
    public ISdkProcessStrategy processStrategy;
    public final ServiceRegistry services = new ServiceRegistryImpl();
    public final BootOptionsRegistry options = new BootOptionsRegistryImpl();
    public final SdkRegistry sdks = new SdkRegistryImpl();

    @Override
    public boolean canRun(String process, SdkFunctionType sdkType, int action) {
        // Reading the field once into a local keeps the null check and the call on the same
        // strategy; with none set, every call returns false.
        ISdkProcessStrategy strategy = processStrategy;
        if (strategy == null) {
            return false;
        }
        return strategy.canRun(process, sdkType, action);
    }

    @AnyThread
    @NonNull
    @Override
    public AppInfo getAppInfo() {
        // Holds whatever setAppInfo or install stored last; before either is called, the field is
        // still null.
        return appInfo;
    }

    @NonNull
    @Override
    public SdkRegistry getSdks() {
        return sdks;
    }

    @AnyThread
    @NonNull
    @Override
    public BootOptionsRegistry getOptions() {
        return options;
    }

    @AnyThread
    @NonNull
    @Override
    public ServiceRegistry getServices() {
        return services;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public void setProcessStrategy(ISdkProcessStrategy strategy) {
        this.processStrategy = strategy;
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        return getServices().getService(clazz);
    }

    @Override
    public void install(AppInfo appInfo) {
        // Stored before the call, so getAppInfo sees it even if BaseXalContext.install throws; a
        // null argument is stored too, then fails with a NullPointerException on getApplication().
        this.appInfo = appInfo;
        // 设置一些必要的配置
        BaseXalContext.install(appInfo.getApplication(), appInfo.getVersionCode(), appInfo.getVersionName(),
                appInfo.isApusBrand(),
                appInfo.getPersistProcessName(), appInfo.getAppNameResId(),
                appInfo.getAppIconResId());
    }


}
