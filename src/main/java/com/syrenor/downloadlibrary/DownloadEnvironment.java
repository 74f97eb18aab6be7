package com.syrenor.downloadlibrary;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Process-wide HTTP setup of the engine: a cookie store, so redirects that set cookies work.
 */
public class DownloadEnvironment {
    public static synchronized void init() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
