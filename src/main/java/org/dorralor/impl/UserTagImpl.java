/*
 * Implements IUserTag by reading keyword tags from the loki_kws_pref shared-preference file, using
 * the global context from BaseXalContext. Both lookups name the same file, so the single value and
 * the full map always come from one set of keys.
 */
package org.dorralor.impl;

import java.util.Map;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.impl.BaseXalContext;
import org.dorralor.api.IUserTag;
import org.dorralor.api.middleware.ISdkBridge;

public class UserTagImpl implements IUserTag {
    public ISdkBridge bridge;

    public UserTagImpl(ISdkBridge sdkBridge) {
        this.bridge = sdkBridge;
    }

    @Override
    public String getUserTagKeyWordInfo(String key, String defValue) {
        return SharedPref.getString(BaseXalContext.getContext(), "loki_kws_pref", key, defValue);
    }

    @Override
    public Map<String, ?> getAllKeyWords() {
        return SharedPref.getAll(BaseXalContext.getContext(), "loki_kws_pref");
    }

}
