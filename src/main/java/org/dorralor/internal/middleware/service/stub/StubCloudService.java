package org.dorralor.internal.middleware.service.stub;

import org.dorralor.api.middleware.service.CloudService;

/**
 * Stub implement of {@link CloudService}.
 */

public class StubCloudService implements CloudService {

    @Override
    public String getString(String moduleName, String key) {
        return null;
    }

    /**
     * Every getter ignores its defaultValue or defaultNum argument and returns 0 or null, so
     * callers relying on a fallback get 0 or null instead.
     */
    @Override
    public int getInt(String moduleName, final int defaultValue) {
        return 0;
    }

    @Override
    public long getLong(String moduleName, final long defaultNum) {
        return 0;
    }

    @Override
    public double getDouble(String moduleName, final double defaultNum) {
        return 0;
    }

    /**
     * Always reports the file as empty, which fits getPropString returning null for every key.
     */
    @Override
    public boolean isPropFileEmpty(String fileName) {
        return true;
    }

    @Override
    public String getPropString(String fileName, String key, final String defaultValue) {
        return null;
    }

    @Override
    public int getPropInt(String fileName, String key, final int defaultValue) {
        return 0;
    }

    @Override
    public long getPropLong(String fileName, String key, final long defaultValue) {
        return 0;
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
