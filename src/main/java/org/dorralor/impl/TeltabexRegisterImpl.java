/*
 * Implements ITeltabexRegister by delegating to the activation library. init hands a config
 * builder to the ReportManager singleton. The other methods forward the main-activity start and
 * the activation listener to static library entry points.
 */
package org.dorralor.impl;

import org.teltabex.xrg.TeltabexActivateConfigBuilder;
import org.teltabex.xrg.ITeltabexActivateListener;
import org.teltabex.xrg.registration.ReportManager;
import org.teltabex.xrg.receiver.ActivateListenerReceiver;
import org.dorralor.api.ITeltabexRegister;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.config.RegisterInitConfig;

public class TeltabexRegisterImpl implements ITeltabexRegister {

    public ISdkBridge bridge;

    public TeltabexRegisterImpl(ISdkBridge sdkBridge) {
        this.bridge = sdkBridge;
    }

    @Override
    public void init() {
        RegisterInitConfig config = bridge.getOptions().getOption(RegisterInitConfig.class);
        // When the options hold no RegisterInitConfig, a default-constructed one is used, so init
        // never passes null on.
        if (config == null) {
            config = new RegisterInitConfig();
        }
        // Resolves to the builder overload, which implies RegisterInitConfig is an
        // TeltabexActivateConfigBuilder.
        init(config);
    }

    @Override
    public void init(TeltabexActivateConfigBuilder builder) {
        ReportManager.getInstance().init(builder);
    }

    @Override
    public void onMainActivityStart() {
        // The activity start is reported with an empty string argument.
        ReportManager.onMainActivityStart("");
    }

    @Override
    public void setTeltabexActivateListener(ITeltabexActivateListener listener) {
        ActivateListenerReceiver.setActivateListener(listener);
    }
}
