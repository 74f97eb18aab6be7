package org.dorravio.library;

/**
 * Cloud configuration handed to {@link Cloud#init(AbstractCloudConfig)}. Null URLs make the sync
 * modules fall back to their built-in hosts.
 */
public abstract class AbstractCloudConfig {

    /** Host of the attribute sync. */
    public String getAttributeSyncUrl() {
        return null;
    }

    /** Host of the file sync. */
    public String getFileSyncUrl() {
        return null;
    }

    /** Whether every debug event of the cloud SDK is logged. */
    public boolean isLogAll() {
        return false;
    }
}
