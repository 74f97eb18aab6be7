package org.dorralor.api;

/**
 * Analytics facade.
 */
public interface IAlex {

    void init();
}
