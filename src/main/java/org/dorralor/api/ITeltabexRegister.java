/*
 * Offers init with or without a TeltabexActivateConfigBuilder, a main-activity-start hook, and a
 * setter for an activation listener.
 */
package org.dorralor.api;

import org.teltabex.xrg.ITeltabexActivateListener;
import org.teltabex.xrg.TeltabexActivateConfigBuilder;

/**
 * Device activation facade.
 */
public interface ITeltabexRegister {

    void init();

    void init(TeltabexActivateConfigBuilder builder);

    void onMainActivityStart();

    void setTeltabexActivateListener(ITeltabexActivateListener listener);
}
