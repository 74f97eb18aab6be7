/*
 * Collector that writes fixed build properties of the device as strings into the memory store;
 * they are the same for every crash on one system image.
 */
package org.zalronor.crash.collector;

import android.os.Build;

import java.util.Arrays;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraStore;

/**
 * Device and system build properties.
 */
public class BuildPropCollector extends BaseCollector {

    @Override
    public void onHandle(HeraStore heraStore, Thread uncaughtThread, Throwable uncaughtThrowable) {
        HeraStore.MemoryStore store = heraStore.getMemoryStore();
        store.putValue("brand", Build.BRAND);
        store.putValue("manufacturer", Build.MANUFACTURER);
        store.putValue("model", Build.MODEL);
        store.putValue("device", Build.DEVICE);
        // The SDK level is stored as decimal text, e.g. "33".
        store.putValue("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        store.putValue("os_release", Build.VERSION.RELEASE);
        store.putValue("fingerprint", Build.FINGERPRINT);
        // Arrays.toString gives a bracketed list such as "[arm64-v8a, armeabi-v7a]".
        store.putValue("abis", Arrays.toString(Build.SUPPORTED_ABIS));
    }
}
