/*
 * Placeholder BasementInfo whose three getters each return the constant string "stub" rather than
 * real app, channel or client values.
 */
package org.dorralor.internal.middleware.service.stub;

import org.dorralor.api.middleware.service.BasementInfo;

/**
 * Stub implement of {@link BasementInfo}.
 */

public class StubBasementInfo implements BasementInfo {

    @Override
    public String getAppId() {
        return "stub";
    }

    @Override
    public String getChannel() {
        return "stub";
    }

    @Override
    public String getClientId() {
        return "stub";
    }
}
