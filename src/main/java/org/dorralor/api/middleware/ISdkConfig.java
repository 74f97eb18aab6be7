package org.dorralor.api.middleware;

/**
 * An SDK option held in the boot options registry under the class returned by getType().
 */
public interface ISdkConfig<T> {

    Class<T> getType();
}
