/*
 * Static entry point: the host calls newBuilder with a context, sets a configuration and calls
 * build, which starts the bind manager and then the message manager. The application context,
 * builder and logger live in static fields read across the SDK, and getConfig substitutes a
 * placeholder when no configuration is set.
 */
package com.peltevio.sdk.push;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.peltevio.sdk.push.api.IPushExtension;

import org.obvabex.common.impl.WrapperXalContext;

public class PushSdk {

    /**
     * Captured when the class loads, not when init runs.
     */
    public static long mApplicationInitTime = System.currentTimeMillis();

    public static Context globalContext;

    public static void attachBaseContext(Context context) {
        // Keeps the application context, not the one passed in.
        globalContext = context.getApplicationContext();
    }

    public static Context getGlobalContext() {
        return globalContext;
    }

    public static synchronized Builder getBuilder() {
        if (mBuilder == null) {
            mBuilder = new Builder();
        }
        return mBuilder;
    }

    public static Builder mBuilder = null;

    @Keep
    public static Builder newBuilder(Context context) {
        // The builder is created once; later calls reuse it but still replace the stored context.
        if (mBuilder == null) {
            synchronized (PushSdk.class) {
                if (mBuilder == null)
                    mBuilder = new Builder();
            }
        }
        attachBaseContext(context);
        return mBuilder;
    }

    public static class Builder {
        public IConfiguration sConfig;

        @Keep
        public Builder initConfiguration(IConfiguration cfg) {
            sConfig = cfg;
            return this;
        }

        @Keep
        public void build() throws Exception {
            PushSdk.init();
        }
    }

    /**
     * The context must be attached before this runs, because PushBindManager.init reads it.
     * Without a configuration this throws before either manager starts.
     */
    public static void init() throws Exception {
        if (mBuilder == null || mBuilder.sConfig == null) {
            throw new Exception("config must not be null");
        }
        PushBindManager.getInstance().init();
        PushMessageManager.getInstance().init();
    }

    /**
     * Fallback used by getConfig: app id 0, pid null.
     */
    public static IConfiguration sEmptyConfig = new IConfiguration() {
        @Override
        public String getAppId() {
            return String.valueOf(0);
        }

        @Override
        public String getPid() {
            return null;
        }

        @Override
        public String toString() {
            return "sEmptyConfig";
        }
    };

    @Keep
    public static IConfiguration getConfig() {
        IConfiguration config = getBuilder().sConfig;
        return config == null ? sEmptyConfig : config;
    }

    public static IPushAlexLogger sLoggerImpl = new IPushAlexLogger() {
        @Override
        public void log(int category, Bundle bundle) {
            WrapperXalContext.logEvent("push", category, bundle);
        }
    };

    @Keep
    public static IPushAlexLogger getAlexLogWatcher() {
        return sLoggerImpl;
    }

    public static void registerPushExtensions(String msgType, IPushExtension ext) {
        PushMessageManager.getInstance().registerPushExtensions(msgType, ext);
    }
}
