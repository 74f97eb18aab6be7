/*
 * Maps the CloudService interface onto CloudBridge.INSTANCE. The typed getters read plain keys,
 * and the Prop variants read a key within a named file. The remaining methods toggle bridge flags
 * or register module names and update listeners. The class holds no state of its own, so any
 * number of instances behave the same and see whatever CloudBridge has loaded, which
 * CloudImpl.init sets up.
 */
package org.dorralor.impl;

import android.os.SystemClock;

import java.util.Map;

import org.dorravio.library.Cloud;
import org.dorravio.library.core.CloudBridge;
import org.jetbrains.annotations.NotNull;
import org.dorralor.api.middleware.service.CloudService;

public class CloudServiceImpl implements CloudService {
    public CloudServiceImpl() {
    }

    @Override
    public String getString(String key, String defaultValue) {
        SystemClock.elapsedRealtime();
        String value = CloudBridge.INSTANCE.getString(key, defaultValue);
        return value;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        SystemClock.elapsedRealtime();
        int value = CloudBridge.INSTANCE.getInt(key, defaultValue);
        return value;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        SystemClock.elapsedRealtime();
        long value = CloudBridge.INSTANCE.getLong(key, defaultValue);
        return value;
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        SystemClock.elapsedRealtime();
        double value = CloudBridge.INSTANCE.getDouble(key, defaultValue);
        return value;
    }

    @Override
    public String getPropString(String file, String key, String defaultValue) {
        SystemClock.elapsedRealtime();
        // The Prop lookups map to the bridge's WithDefault methods and take the file first, then
        // the key.
        String value = CloudBridge.INSTANCE.getStringWithDefault(file, key, defaultValue);
        return value;
    }

    @Override
    public int getPropInt(String file, String key, int defaultValue) {
        SystemClock.elapsedRealtime();
        int value = CloudBridge.INSTANCE.getIntWithDefault(file, key, defaultValue);
        return value;
    }

    @Override
    public long getPropLong(String file, String key, long defaultValue) {
        SystemClock.elapsedRealtime();
        long value = CloudBridge.INSTANCE.getLongWithDefault(file, key, defaultValue);
        return value;
    }

    @Override
    public boolean isPropFileEmpty(String file) {
        return CloudBridge.INSTANCE.isPropEmpty(file);
    }

    @Override
    public void setAttributeEnable(boolean enable) {
        CloudBridge.INSTANCE.setEnabledFlag(enable);
    }

    /**
     * Maps to CloudBridge.setDebugFlag, not a file-specific switch.
     */
    @Override
    public void setFileEnable(boolean enable) {
        CloudBridge.INSTANCE.setDebugFlag(enable);
    }

    @Override
    public void registerAttributeModuleNames(String... moduleName) {
        // The varargs are handed on as one array, so a call with no names passes an empty array.
        CloudBridge.INSTANCE.registerModules(moduleName);
    }

    @Override
    public void registerAttributeUpdateListener(final AttributeUpdateListener listener, String... moduleName) {
        // A null listener is dropped silently, so no wrapper is created and nothing is registered.
        if (listener == null) {
            return;
        }
        SystemClock.elapsedRealtime();
        // Wraps the caller's listener in the library's own listener type, so callers never depend
        // on Cloud classes. Each callback is forwarded with the same module string and map.
        CloudBridge.INSTANCE.registerAttributeListener(new Cloud.CloudAttributeUpdateListener() {
            @Override
            public void onAttributeUpdate(@NotNull String s, @NotNull Map<String, String> map) {
                listener.onAttributeUpdate(s, map);
            }
        }, moduleName);
    }
}
