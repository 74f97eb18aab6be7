/*
 * Adds static facades over the providers that LibrarySupply supplies: event logging,
 * status-collector registration and remote configuration. Each call looks up its provider again.
 * When none is registered, the call does nothing or returns the caller's default.
 * getCloudPropFileAttribute is the one case with its own fallback: without a provider, it reads a
 * properties file from the app's assets.
 */
package org.obvabex.common.impl;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.obvabex.common.XalContext;
import org.obvabex.common.env.LibrarySupply;
import org.obvabex.common.utils.ResourceUtil;

@SuppressWarnings({"unused", "SameParameterValue"})
public class WrapperXalContext extends BaseXalContext {


    //-- event logger --//

    public static void logEvent(String eventName, int priority, Bundle params) {
        // Fetched on each call rather than cached, so a logger registered later is used at once.
        LibrarySupply.EventLogger logger = LibrarySupply.getEventLogger();
        if (logger == null) {
            return;
        }

        logger.logEvent(eventName, priority, params);
    }


    public static void registerAlexStatusCollector(LibrarySupply.AlexStatusCollector collector) {
        LibrarySupply.registerAlexStatusCollector(collector);
    }

    public static void unregisterAlexStatusCollector(LibrarySupply.AlexStatusCollector collector) {
        LibrarySupply.unregisterAlexStatusCollector(collector);
    }

    public static void countEvent(String eventName) {
        LibrarySupply.EventLogger logger = LibrarySupply.getEventLogger();
        if (logger == null) {
            return;
        }
        logger.countEvent(eventName);
    }

    //-- cloud dynamic --//

    public static String getCloudAttribute(String key, String defValue) {
        LibrarySupply.RemoteConfigProvider provider = LibrarySupply.getRemoteConfigProvider();
        if (provider != null) {
            // Without a remote provider, defValue is returned unchanged.
            return provider.getRemoteConfig(key, defValue);
        }
        return defValue;
    }

    public static String getCloudPropFileAttribute(String file, String key, String defValue) {
        LibrarySupply.RemoteConfigProvider provider = LibrarySupply.getRemoteConfigProvider();
        if (provider != null) {
            return provider.getCloudPropFileAttribute(file, key, defValue);
        }

        InputStream stream = null;
        try {
            // Fallback path: the file name is opened as an asset path and parsed as
            // java.util.Properties. A missing asset or unreadable stream gives defValue, and so
            // does a missing key, through getProperty's default.
            stream = BaseXalContext.getContext().getAssets().open(file);
            Properties prop = new Properties();
            prop.load(stream);
            return prop.getProperty(key, defValue);
        } catch (IOException e) {
            return defValue;
        } finally {
            // Runs after both the return and the IOException path, including when open failed and
            // stream is still null.
            ResourceUtil.closeQuietly(stream);
        }
    }

    public static void registerCloudFileUpdateListener(
            XalContext.CloudFileUpdateListener listener, String... files) {
        LibrarySupply.RemoteConfigProvider provider = LibrarySupply.getRemoteConfigProvider();
        if (provider != null) {
            // With no provider the listener is dropped, so it is not called even if a provider is
            // registered later.
            provider.registerCloudFileUpdateListener(listener, files);
        }
    }

    public static void registerCloudAttributeUpdateListener(
            XalContext.CloudAttributeUpdateListener listener, String... modules) {
        LibrarySupply.RemoteConfigProvider provider = LibrarySupply.getRemoteConfigProvider();
        if (provider != null) {
            provider.registerCloudAttributeUpdateListener(listener, modules);
        }
    }

    public static void registerCloudAttributeModules(String... modules) {
        LibrarySupply.RemoteConfigProvider provider = LibrarySupply.getRemoteConfigProvider();
        if (provider != null) {
            // Skipped when no provider exists, so the modules are not remembered for a provider
            // registered later.
            provider.registerCloudAttributeModules(modules);
        }
    }

}
