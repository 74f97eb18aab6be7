package org.dorralor.api.middleware;

/**
 * Kind of SDK work asked about in canRun and getProcessFlag.
 */
public enum SdkFunctionType {
    INIT, SERVICE,
}
