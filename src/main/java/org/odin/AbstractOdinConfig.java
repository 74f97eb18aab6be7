package org.odin;

/**
 * Server addresses of the Odin reports; the host app subclasses it and hands the class to
 * {@link Odin#init}.
 */
public abstract class AbstractOdinConfig {

    public abstract String getUserInfoUrl();

    public abstract String getDeviceDynamicUrl();

    public abstract String getDeviceStableUrl();
}
