/*
 * Turns the middleware's crash options into a HeraCrashConfig and starts HeraCrash with it. The
 * options fall back to DefaultCrashSdkOption when none was registered, and the app's identity
 * comes from the bridge's AppInfo.
 */
package hera.sdk;

import android.app.Application;

import org.dorralor.api.HeraCrashSdk;
import org.dorralor.api.middleware.AppInfo;
import org.dorralor.api.middleware.BootOptionsRegistry;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.config.CrashSdkOption;
import org.dorralor.config.DefaultCrashSdkOption;
import org.obvabex.common.impl.BaseXalContext;
import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraCrash;
import org.zalronor.crash.HeraCrashConfig;

/**
 * Starts crash capture from the middleware, with the CrashSdkOption found in the boot options.
 */
public class CrashSdkInstaller implements HeraCrashSdk {

    public final ISdkBridge bridge;
    public final BootOptionsRegistry options;

    public CrashSdkInstaller(ISdkBridge bridge, BootOptionsRegistry options) {
        this.bridge = bridge;
        this.options = options;
    }

    @Override
    public void init() {
        final CrashSdkOption option = options.getOption(CrashSdkOption.class, new DefaultCrashSdkOption());
        AppInfo appInfo = bridge.getAppInfo();
        Application app = appInfo.getApplication();
        HeraCrashConfig config = new HeraCrashConfig(app, BaseXalContext.getAppName(), appInfo.getVersionName(),
                appInfo.getVersionCode(), option.isConfirmUploadByAskUser()) {
            // Overridden so the config asks the option for the url on each call, always passing
            // false.
            @Override
            public String getServerUrl() {
                return option.getServerUrl(false);
            }
        };
        config.mXAlexDebugEventEnable = option.isDebugEventEnable();
        // Every Feature value is set explicitly, so a feature missing from the enabled set is
        // turned off rather than left at the config's default.
        for (HeraCrashConfig.Feature feature : HeraCrashConfig.Feature.values()) {
            config.setFeatureEnable(feature, option.getEnabledFeature().contains(feature));
        }
        if (option.getCustomCollectors() != null) {
            for (BaseCollector collector : option.getCustomCollectors()) {
                config.addCustomCollector(collector);
            }
        }
        // Runs last, once features and collectors are in place, so HeraCrash starts with the
        // complete config.
        HeraCrash.init(app, config);
    }
}
