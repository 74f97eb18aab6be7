package org;

import javax.net.ssl.SSLSession;

import zeus.cache.SslSessionCache;

/**
 * Persistent client session store that CacheHelper installs below API 19: sessions are kept by
 * SslSessionCache, in memory and on disk, by host and port.
 */
public class PersistentSslSessionStore {
    public byte[] getSessionData(String host, int port) {
        return SslSessionCache.getCachedSession(host, port);
    }

    public void putSessionData(SSLSession session, byte[] sessionData) {
        SslSessionCache.saveSessionAsync(session, sessionData);
    }
}
