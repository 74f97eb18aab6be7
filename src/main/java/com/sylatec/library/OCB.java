/*
 * Supplies the user-info, dynamic-device and stable-device URLs that AbstractOdinConfig asks for.
 * Each getter reads its own key from Configurations on every call, and nothing is cached in this
 * class.
 */
package com.sylatec.library;

import com.sylatec.library.util.Configurations;

import org.odin.AbstractOdinConfig;

public class OCB extends AbstractOdinConfig {

    @Override
    public String getUserInfoUrl() {
        return Configurations.get("ODIN_USER_URL");
    }

    @Override
    public String getDeviceDynamicUrl() {
        return Configurations.get("ODIN_DEVICE_DYNAMIC_URL");
    }

    @Override
    public String getDeviceStableUrl() {
        return Configurations.get("ODIN_DEVICE_STABLE_URL");
    }
}
