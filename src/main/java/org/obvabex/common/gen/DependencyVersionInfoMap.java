/*
 * Holds a static map of dependency names to version strings, which starts empty, and reports a
 * fixed version number of 1.
 */
package org.obvabex.common.gen;

import java.util.HashMap;
import java.util.Map;

// GEN_BEGIN: 依赖模块版本信息
@SuppressWarnings("unused")
public class DependencyVersionInfoMap {

    public static final Map<String, String> versionMap = new HashMap<>();

    public static Map<String, String> getDependenciesVersionInfo() {
        return versionMap;
    }

    public static int getVersion() {
        return 1;
    }
}
// GEN_END:
