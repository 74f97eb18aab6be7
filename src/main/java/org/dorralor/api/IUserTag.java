package org.dorralor.api;

import java.util.Map;

/**
 * User tag keywords facade.
 */
public interface IUserTag {

    String getUserTagKeyWordInfo(String key, String defValue);

    Map<String, ?> getAllKeyWords();
}
