/*
 * Contract for looking up user tag keyword info, either one keyword with a fallback or all
 * keywords at once.
 */
package org.dorralor.api.middleware.service;

import java.util.Map;

public interface UserTagService {

    /**
     * UserTag查询关键词信息
     */
    String getUserTagKeyWordInfo(String keyword, String defaultVlue);

    /**
     * UserTag查询全部关键词信息
     */
    Map<String, ?> getAllKeyWords();
}
