/*
 * Adapts the INox interface to com.miralor.Nox: the constructor stores a NoxInitConfig, and init
 * passes it to Nox.init together with the application from BaseXalContext.
 */
package nox.impl;

import com.miralor.Nox;

import org.obvabex.common.impl.BaseXalContext;
import org.dorralor.api.INox;
import org.dorralor.config.NoxInitConfig;

/**
 * INox over com.miralor.Nox, with the config resolved by NoxFactory.
 */
public class NoxImpl implements INox {
    public final NoxInitConfig config;

    public NoxImpl(NoxInitConfig config) {
        this.config = config;
    }

    @Override
    public void init() {
        Nox.init(BaseXalContext.getApplication(), config);
    }
}
