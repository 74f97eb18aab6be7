/*
 * Supplies the Alex SDK's server and advertisement server URLs, read from the ALEX_URL and
 * ALEX_ADVERTISEMENT_URL configuration entries each time they are requested; SylaTecInitProvider
 * passes this class to Alex.init.
 */
package com.sylatec.library;

import com.sylatec.library.util.Configurations;

import org.zenlatec.analytics.AlexConfigBuilder;

public class ACB extends AlexConfigBuilder {
    @Override
    public String getServerUrl() {
        return Configurations.get("ALEX_URL");
    }

    @Override
    public String getAdvertisementServerUrl() {
        return Configurations.get("ALEX_ADVERTISEMENT_URL");
    }
}
