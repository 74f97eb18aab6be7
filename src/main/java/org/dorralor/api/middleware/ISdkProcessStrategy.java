package org.dorralor.api.middleware;

/**
 * Decides whether an SDK function may run in the given process.
 */
public interface ISdkProcessStrategy {

    boolean canRun(String process, SdkFunctionType sdkType, int action);
}
