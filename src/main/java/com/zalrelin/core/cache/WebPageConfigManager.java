package com.zalrelin.core.cache;

/**
 * Maps a policy page to the preference key that stores its agreement; "1" is the default
 * (privacy policy) page read by FantasyStorageImpl.getFantasyPolicyAgree.
 */
public class WebPageConfigManager {

    public static String getAgreePrefKey(String host) {
        return "1".equals(host) ? "p_k_fan_ag" : null;
    }
}
