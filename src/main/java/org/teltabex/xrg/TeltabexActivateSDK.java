/*
 * Thin front for activation: init hands the builder to the ReportManager singleton, the listener
 * goes to ActivateListenerReceiver's static field, and onMainActivityStart broadcasts the start
 * action with empty data.
 */
package org.teltabex.xrg;

import org.teltabex.xrg.receiver.ActivateListenerReceiver;
import org.teltabex.xrg.registration.ReportManager;

/**
 * Entry point of device activation.
 */
public final class TeltabexActivateSDK {

    public static void init(TeltabexActivateConfigBuilder builder) {
        ReportManager.getInstance().init(builder);
    }

    public static void setTeltabexActivateListener(ITeltabexActivateListener listener) {
        ActivateListenerReceiver.setActivateListener(listener);
    }

    public static void onMainActivityStart() {
        ReportManager.onMainActivityStart("");
    }
}
