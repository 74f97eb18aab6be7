/*
 * Builds IUserTag and also exposes the same data to other modules as a UserTagService.
 * registerService takes one IUserTag from the given provider right away. Every UserTagService the
 * registry hands out forwards its two lookups to that captured instance. Its process flag is 0,
 * where the other factories here return 5.
 */
package org.dorralor.factory;

import java.util.Map;

import org.dorralor.api.IUserTag;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.api.middleware.service.UserTagService;
import org.dorralor.impl.UserTagImpl;

public class UserTagFactory implements ISdkFactory<IUserTag> {
    @Override
    public Class<IUserTag> getType() {
        return IUserTag.class;
    }

    @Override
    public IUserTag create(ISdkBridge sdkBridge) {
        return new UserTagImpl(sdkBridge);
    }

    @Override
    public void registerService(ServiceRegistry serviceRegistry,
                                Provider<IUserTag> provider) {
        // The provider is resolved once, during registration, so it must already be able to
        // produce an instance here, and every service shares that instance.
        IUserTag userTag = provider.get();
        serviceRegistry.addProvider(UserTagService.class, new Provider<UserTagService>() {
            @Override
            public UserTagService get() {
                return new UserTagService() {
                    @Override
                    public String getUserTagKeyWordInfo(String key, String defValue) {
                        return userTag.getUserTagKeyWordInfo(key, defValue);
                    }

                    @Override
                    public Map<String, ?> getAllKeyWords() {
                        return userTag.getAllKeyWords();
                    }
                };
            }
        });

    }

    @Override
    public int getProcessFlag(SdkFunctionType type) {
        return 0;
    }

}
