package org.dorralor.api;

/**
 * Crash capture facade.
 */
public interface HeraCrashSdk {

    void init();
}
