/*
 * Sets up the analytics core once per process and keeps the state later calls depend on. init
 * takes the class lock, installs a LibrarySupply event bridge that forwards to Alex loggers,
 * checks the config class by creating an instance, and marks the process initialized. It then
 * stores the config class and calls registerMonitorAndInit. That method adds a network monitor
 * once, passes queued init callbacks to AlexCore, starts the core with the config class name, and
 * registers the lifecycle tracker only on success. If the first attempt fails, init retries once
 * two seconds later; uploadConfig and isConfigMissing read the stored config class.
 */
package org.zenlatec.analytics.biz;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import alex.core.AlexCore;
import alex.core.ThreadPools;
import alex.upload.UploadRequest;
import alex.upload.UploadResponseParser;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.AlexConfigBuilder;
import org.zenlatec.analytics.AlexExternalModuleSource;
import org.obvabex.common.env.LibrarySupply;
import org.obvabex.common.utils.ProcessUtil;
import org.galsatia.ZeusGlobalMonitor;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestResult;
import org.galsatia.ZeusRequestSession;

public class AlexInitializer {
    public static class DefaultConfigBuilder extends AlexConfigBuilder {}

    /**
     * Read and written only inside the class lock in init. It is set only after validation passes,
     * so a rejected config class leaves it false and a later init may try again.
     */
    public static boolean initialized;

    /**
     * Callbacks queued here are handed to AlexCore on the next registerMonitorAndInit call, then
     * removed.
     */
    public static List<Alex.InitCallback> initCallbacks = new ArrayList<Alex.InitCallback>();

    /**
     * Assigned in init even when null; while null, isConfigMissing makes uploadConfig and
     * BaseEventsLogger do nothing.
     */
    public static Class<? extends AlexConfigBuilder> configClass;

    private static boolean globalMonitorAdded;

    public static Class getConfigClass() {
        return configClass;
    }

    /**
     * Used by the delayed retry in init; returns whether core initialization succeeded.
     */
    public static boolean startModules(Application application, Class cls) {
        return registerMonitorAndInit(application, cls);
    }


    public static void init(final Application application) {
        init(application, DefaultConfigBuilder.class);
    }

    /**
     * 初始化模块, 配置类必须是public static类{@link AlexConfigBuilder}
     *
     * @param application Application
     * @param cls         配置类
     */
    public static void init(final Application application, final Class<? extends AlexConfigBuilder> cls) {
        synchronized (AlexInitializer.class) {
            if (initialized) {
                return;
            }

            // logEvent and logRealTimeEvent both go to the same Alex.newLogger(p).logEvent call.
            LibrarySupply.setEventLogger(new LibrarySupply.EventLogger() {
                @Override
                public void logEvent(String p, int event, Bundle data) {
                    Alex.newLogger(p).logEvent(event, data);
                }

                @Override
                public void logRealTimeEvent(String p, int event, Bundle data) {
                    Alex.newLogger(p).logEvent(event, data);
                }

                @Override
                public void countEvent(String eventName) {
                    Alex.newLogger().countEvent(eventName);
                }
            });

            // newInstance needs an accessible no-argument constructor, so a non-public or
            // non-static nested class fails here. The RuntimeException leaves initialized false. A
            // null cls skips this check, but then cls.getName() in registerMonitorAndInit throws,
            // that exception is caught, and both attempts return false.
            if (cls != null) {
                try {
                    //validate
                    Class.forName(cls.getName()).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Must be a public static class\u3002");
                }
            }

            initialized = true;
        }

        configClass = cls;

        // The continuation ignores the result of startModules, so init makes at most two attempts:
        // one now and one after 2000 ms on primaryExecutor.
        if (!registerMonitorAndInit(application, cls)) {
            Task.delay(2000).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> voidTask) throws Exception {
                    startModules(application, cls);
                    return null;
                }
            }, ThreadPools.primaryExecutor);
        }
    }

    public static boolean registerMonitorAndInit(Application application, Class<? extends AlexConfigBuilder> cls) {
        // The global monitor is added only on the first call, so a retry does not register another.
        if (!globalMonitorAdded) {
        globalMonitorAdded = true;
        ZeusNetworkLayer.addGlobalMonitor(new ZeusGlobalMonitor() {
            @Override
            public void onRequestFinish(ZeusRequestSession session) {
                // Reports every finished request with the session's timings. Concatenating with ""
                // turns a null throwable into the text "null".
                EventLogger2.logNetworkRequest(
                        session.getModuleName(),
                        session.getUrl(),
                        session.getRequestSize(),
                        session.getResponseSize(),
                        session.getLogId(),
                        session.getResultCode(),
                        session.getIdleTimeBeforeProcess(),
                        session.getConnectTime(),
                        session.getResponseTime(),
                        session.getResponseParseTime(),
                        session.getLocalDataMakeUsedTime(),
                        session.getTotalTime(),
                        session.getNetworkType(),
                        session.getDNSLookupDuration(),
                        "" + session.getThrowable());
            }
        });
        }

        // Callbacks are registered before initialize so they are in place when the core starts.
        // Clearing the list keeps a retry from adding them again.
        for (Alex.InitCallback cb : initCallbacks) {
            AlexCore.getInstance().addInitCallback(cb);
        }
        initCallbacks.clear();

        boolean ok = false;
        try {
            // Any exception, including the one from a null cls, is caught and gives false. In that
            // case the lifecycle tracker is not registered.
            AlexCore.getInstance().initialize(cls.getName());
            reportProcessInfo();
            ok = true;
        } catch (Exception e) {
            // ignored
        }

        if (ok) {
            AppLifecycleTracker.register(application);
        }

        return ok;
    }

    public static void reportProcessInfo() {
        Bundle data = new Bundle();
        data.putInt("a_bg_cad_key", 4);
        data.putString("pro_s_n", ProcessUtil.getCurrentProcessName());
        AlexCore.getInstance().handleProcessBundle(data);
    }

    /**
     * Each call creates a new config builder instance on secondaryExecutor. Only a non-zero
     * zeusErrorCode reaches source.onUploadFail; exceptions are swallowed and the source is not
     * told.
     */
    public static void uploadConfig(final Context context, final AlexExternalModuleSource source) {
        if (isConfigMissing()) return;
        ThreadPools.secondaryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Class cl = getConfigClass();
                    AlexConfigBuilder builder = (AlexConfigBuilder) cl.newInstance();
                    UploadRequest request = new UploadRequest(context, builder, source);
                    ZeusRequestResult result = new ZeusNetworkLayer<>(context, request, new UploadResponseParser(context, source)).execute();
                    if (result.zeusErrorCode != 0) {
                        source.onUploadFail(result);
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        });
    }

    public static boolean isConfigMissing() {
        return configClass == null;
    }
}
