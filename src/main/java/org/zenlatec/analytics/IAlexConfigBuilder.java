package org.zenlatec.analytics;

import java.util.List;

/**
 * What the SDK needs to know about the host app and its servers.
 */
public interface IAlexConfigBuilder {
    String getServerUrl();

    String getAdvertisementServerUrl();

    String getSimplifyServerUrl();

    List<String> getTags();

    String getChannel();

    String getClientID();

    String getOldClientID();

    boolean isPad();

    String getFakeIp();

    String getVersionName();

    int getVersionCode();
}
