/*
 * Returns a fresh stub for each of four known service interfaces and throws
 * UnknownServiceException for any other class.
 */
package org.dorralor.internal.middleware.service;

import org.dorralor.api.middleware.service.BasementInfo;
import org.dorralor.api.middleware.service.CloudService;
import org.dorralor.api.middleware.service.EventLogger;
import org.dorralor.api.middleware.service.Register;
import org.dorralor.api.middleware.service.UnknownServiceException;
import org.dorralor.internal.middleware.service.stub.StubBasementInfo;
import org.dorralor.internal.middleware.service.stub.StubCloudService;
import org.dorralor.internal.middleware.service.stub.StubEventLogger;
import org.dorralor.internal.middleware.service.stub.StubRegister;

public class StubServiceFactoryImpl implements StubServiceFactory {
    @SuppressWarnings("unchecked")
    @Override
    public <T> T createStubService(Class<T> clazz) {
        // Keys are compared by Class identity, so a subtype or implementing class of these
        // interfaces does not match and falls through to the exception.
        if (clazz == BasementInfo.class) {
            return (T) new StubBasementInfo();
        }
        if (clazz == CloudService.class) {
            return (T) new StubCloudService();
        }
        if (clazz == EventLogger.class) {
            return (T) new StubEventLogger();
        }
        if (clazz == Register.class) {
            return (T) new StubRegister();
        }
        throw new UnknownServiceException(clazz, String.format("Could not find provider for service '%s'.", clazz.getName()));
    }
}
