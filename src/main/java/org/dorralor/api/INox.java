package org.dorralor.api;

/**
 * In-app update facade.
 */
public interface INox {

    void init();
}
