package org.dorralor.internal.middleware.service.stub;

import org.dorralor.api.middleware.service.CloudService;

/**
 * Stub implement of {@link CloudService}.
 */

public class StubCloudService implements CloudService {

    @Override
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    /**
     * No value is held, so every getter returns its defaultValue or defaultNum argument.
     */
    @Override
    public int getInt(String moduleName, final int defaultValue) {
        return defaultValue;
    }

    @Override
    public long getLong(String moduleName, final long defaultNum) {
        return defaultNum;
    }

    @Override
    public double getDouble(String moduleName, final double defaultNum) {
        return defaultNum;
    }

    /**
     * Always reports the file as empty, which fits the prop getters returning their defaults.
     */
    @Override
    public boolean isPropFileEmpty(String fileName) {
        return true;
    }

    @Override
    public String getPropString(String fileName, String key, final String defaultValue) {
        return defaultValue;
    }

    @Override
    public int getPropInt(String fileName, String key, final int defaultValue) {
        return defaultValue;
    }

    @Override
    public long getPropLong(String fileName, String key, final long defaultValue) {
        return defaultValue;
    }

    /**
     * The setters and registration calls do nothing, and registered listeners are never called.
     */
    @Override
    public void setAttributeEnable(boolean enable) {
    }

    @Override
    public void registerAttributeModuleNames(String... args) {
    }

    @Override
    public void registerAttributeUpdateListener(final AttributeUpdateListener listener, String... args) {
    }

    @Override
    public void setFileEnable(boolean enable) {
    }
}
