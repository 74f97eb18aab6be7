package org.teltabex.xrg;

import org.obvabex.common.impl.BaseXalContext;

/**
 * Activation settings. The hosts are null unless a subclass gives them; the paths default to "".
 */
public class TeltabexActivateConfigBuilder {

    public String getAppId() {
        return BaseXalContext.getAppId();
    }

    public String getActivateServerHost() {
        return null;
    }

    public String getUserTagServerHost() {
        return null;
    }

    public String getActivateServerPath() {
        return "";
    }

    public String getUserTagServerPath() {
        return "";
    }
}
