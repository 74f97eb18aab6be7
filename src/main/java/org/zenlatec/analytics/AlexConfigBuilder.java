/*
 * Default IAlexConfigBuilder in which all three server URLs and the fake IP are null and isPad is
 * false, while tags, channel, client IDs and version come from XalContext and BaseXalContext. A
 * host subclass overrides what differs.
 */
package org.zenlatec.analytics;

import java.util.List;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;

/**
 * Default configuration; a host subclass must be a public static class with a public no-arg
 * constructor and gives at least the server URLs.
 */
public class AlexConfigBuilder implements IAlexConfigBuilder {

    @Override
    public String getServerUrl() {
        // Null until a subclass gives a URL.
        return null;
    }

    @Override
    public String getAdvertisementServerUrl() {
        return null;
    }

    @Override
    public String getSimplifyServerUrl() {
        return null;
    }

    @Override
    public List<String> getTags() {
        // Read from XalContext on each call, not cached.
        return XalContext.getTags();
    }

    @Override
    public String getChannel() {
        return XalContext.getChannelId();
    }

    @Override
    public String getClientID() {
        return XalContext.getClientId();
    }

    @Override
    public String getOldClientID() {
        return XalContext.getOldClientId();
    }

    @Override
    public boolean isPad() {
        return false;
    }

    @Override
    public String getFakeIp() {
        return null;
    }

    @Override
    public String getVersionName() {
        return BaseXalContext.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return BaseXalContext.getVersionCode();
    }
}
