/*
 * Keeps a static map from module name to preset-file version; a lookup for a module that was never
 * added returns null.
 */
package org.obvabex.common.gen;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PresetMap {
	//模块名-》模块中预设文件的版本号
	public static final Map<String, Integer> presetFileVersions = new HashMap<>();

	//根据模块名 query模块中预设文件的版本号
	public static Integer getPresetFileVersion(String moduleName) {
		return presetFileVersions.get(moduleName);
	}
}
