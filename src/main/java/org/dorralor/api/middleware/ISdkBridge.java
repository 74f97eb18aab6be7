package org.dorralor.api.middleware;

/**
 * Entry to the middleware: app info, process strategy and the SDK, option and service registries.
 */
public interface ISdkBridge {

    boolean canRun(String process, SdkFunctionType sdkType, int action);

    AppInfo getAppInfo();

    SdkRegistry getSdks();

    BootOptionsRegistry getOptions();

    ServiceRegistry getServices();

    void setProcessStrategy(ISdkProcessStrategy strategy);

    <T> T getService(Class<T> clazz);

    void install(AppInfo appInfo);
}
