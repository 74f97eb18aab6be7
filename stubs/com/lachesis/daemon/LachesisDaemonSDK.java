// Stand-in for the Lachesis daemon SDK (com.lachesis.daemon, LachesisDaemonSDK): records the start.
package com.lachesis.daemon;

import android.app.Application;

public final class LachesisDaemonSDK {
    public static Application sStartedFor;

    public static void startAllLachesisDaemon(Application application) {
        sStartedFor = application;
    }
}
