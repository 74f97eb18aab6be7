package org;

import com.android.org.conscrypt.SSLClientSessionCache;

/** The persistent client session store CacheHelper installs from API 19 to 27 (Conscrypt's type). */
public class A24 extends A17 implements SSLClientSessionCache {
}
