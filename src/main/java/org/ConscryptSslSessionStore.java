package org;

import com.android.org.conscrypt.SSLClientSessionCache;

/** The persistent client session store CacheHelper installs from API 19 to 27 (Conscrypt's type). */
public class ConscryptSslSessionStore extends PersistentSslSessionStore implements SSLClientSessionCache {
}
