/*
 * Process-wide registry of services plugged in by the host app. It holds a library loader that can
 * be replaced at any time, an event logger and a remote config provider that can each be set only
 * once, and a set of status collectors. Static getters return null until a service is set.
 * setRemoteConfigProviderLocalVersion offers a fallback provider built from debug attributes and
 * asset property files, and it is bound by the same set-once rule as any other provider.
 */
package org.obvabex.common.env;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.FileUtil;
import org.obvabex.common.utils.LibraryHelper;
import org.obvabex.common.utils.ResourceUtil;

public class LibrarySupply {

    /**
     * Guarded by the class lock in the synchronized register, unregister and get methods; it is a
     * HashSet, so registering the same collector twice keeps one entry.
     */
    public static final Set<AlexStatusCollector> alexStatusCollectors = new HashSet<AlexStatusCollector>();
    public static LibraryHelper.ILibraryLoader libraryLoader;

    public static EventLogger eventLogger;
    /**
     * Flips to true on the first setEventLogger call, whatever its argument.
     */
    public static AtomicBoolean eventLoggerSet = new AtomicBoolean(false);

    public static RemoteConfigProvider remoteConfigProvider;
    public static AtomicBoolean remoteConfigProviderSet = new AtomicBoolean(false);

    public static LibraryHelper.ILibraryLoader getLibraryLoader() {
        return libraryLoader;
    }

    /**
     * Unlike the logger and config provider, there is no set-once guard here; each call replaces
     * the loader.
     */
    public static void setLibraryLoader(LibraryHelper.ILibraryLoader libraryLoader) {
        LibrarySupply.libraryLoader = libraryLoader;
    }

    public static EventLogger getEventLogger() {
        return eventLogger;
    }

    public static void setEventLogger(EventLogger el) {
        // First call wins: the flag is claimed before the null check, so setEventLogger(null)
        // followed by setEventLogger(x) leaves the logger null for good.
        if (eventLoggerSet.compareAndSet(false, true) && el != null) {
            eventLogger = el;
        }
    }

    public static RemoteConfigProvider getRemoteConfigProvider() {
        return remoteConfigProvider;
    }

    public static void setRemoteConfigProvider(RemoteConfigProvider rcp) {
        // Same set-once rule as setEventLogger; a null first argument still uses up the only
        // chance.
        if (remoteConfigProviderSet.compareAndSet(false, true) && rcp != null) {
            remoteConfigProvider = rcp;
        }
    }

    public static void setRemoteConfigProviderLocalVersion() {
        // This provider ignores all listener and module registrations, so nothing built on it
        // hears of updates.
        RemoteConfigProvider rcp = new RemoteConfigProvider() {

            @Override
            public String getRemoteConfig(String key, String defaultValue) {
                // Looks the key up in the debug attributes from FileUtil first, and falls back to
                // defaultValue when those are absent or lack the key.
                Properties debugProp = FileUtil.getDebugAttributes();
                if (debugProp != null) {
                    String result = debugProp.getProperty(key);
                    if (result != null) {
                        return result;
                    }
                }

                return defaultValue;
            }

            @Override
            public void registerCloudAttributeUpdateListener(XalContext.CloudAttributeUpdateListener listener,
                    String... keys) {
                // ignored
            }

            @Override
            public void registerCloudFileUpdateListener(XalContext.CloudFileUpdateListener listener,
                    String... fileName) {
                // ignored
            }

            @Override
            public String getCloudPropFileAttribute(String fileName, String key,
                    String defaultValue) {
                try {
                    // Reads fileName from the app's assets as a Properties file on every call,
                    // with no caching.
                    Context context = BaseXalContext.getContext();
                    // The asset stream is closed once the properties are read.
                    InputStream is = context.getAssets().open(fileName);
                    try {
                        Properties prop = new Properties();
                        prop.load(is);
                        String result = prop.getProperty(key, null);
                        if (result != null) {
                            return result;
                        }
                    } finally {
                        ResourceUtil.closeQuietly(is);
                    }
                } catch (IOException e) {
                    // ignored
                }

                // Reached when the asset is missing or unreadable, or when it lacks the key.
                return defaultValue;
            }

            @Override
            public void registerCloudAttributeModules(String[] names) {
                // ignored
            }
        };

        // Has no effect if any provider, even null, was set earlier, since setRemoteConfigProvider
        // accepts only the first call.
        setRemoteConfigProvider(rcp);
    }

    // AlexStatusCollector start

    public static synchronized Set<AlexStatusCollector> getAlexStatusCollector() {
        // Returns a read-only copy, so iterating it while another thread registers is safe.
        return Collections.unmodifiableSet(new HashSet<AlexStatusCollector>(alexStatusCollectors));
    }

    public static synchronized void registerAlexStatusCollector(
            final AlexStatusCollector collector) {
        // Null collectors are skipped rather than stored.
        if (collector != null) {
            alexStatusCollectors.add(collector);
        }
    }

    public static synchronized void unregisterAlexStatusCollector(
            final AlexStatusCollector collector) {
        if (collector != null) {
            alexStatusCollectors.remove(collector);
        }
    }

    public static interface AlexStatusCollector {
        void onCollectStatus(Bundle alexStatus, Context context);
    }

    // AlexStatusCollector end

    public interface EventLogger {
        void logEvent(String event, int priority, Bundle params);

        void logRealTimeEvent(String event, int priority, Bundle params);

        void countEvent(String event);
    }

    public interface RemoteConfigProvider {

        String getRemoteConfig(String key, String defaultValue);

        void registerCloudAttributeUpdateListener(
                final XalContext.CloudAttributeUpdateListener listener,
                final String... configKeys);

        void registerCloudFileUpdateListener(
                final XalContext.CloudFileUpdateListener listener,
                final String... fileNames);

        String getCloudPropFileAttribute(String fileName, String key, String defaultValue);

        void registerCloudAttributeModules(String[] modules);
    }
}
