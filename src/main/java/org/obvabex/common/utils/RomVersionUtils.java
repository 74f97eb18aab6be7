/*
 * Detects the vendor ROM by probing system properties from a fixed table and caches the result as
 * an immutable RomVersionInfo that can be written out as JSON. getRomVersionInfo walks
 * ROM_PROPERTY_KEYS in order, stops at the first row whose code or name property is set, and
 * stores the result in a shared static field using double-checked locking.
 */
package org.obvabex.common.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取ROM相关信息
 */

public class RomVersionUtils {
    public static RomVersionInfo romVersionInfo;
    /**
     * Each row holds a code property key, a version-name property key and a manufacturer label.
     * Row order is the probe priority, and two rows can share a manufacturer.
     */
    public static final String[][] ROM_PROPERTY_KEYS = new String[][]{
            {"ro.build.hw_emui_api_level", "ro.build.version.emui", "huawei"},  // Huawei
            {"ro.versions.huawei_sw_version", "ro.build.version.codename", "huawei"},
            {"ro.miui.ui.version.code", "ro.miui.ui.version.name", "xiaomi"}, // Xiaomi
            {"ro.lenovo.rom", "ro.build.version.codename", "lenovo"}, // Lenovo
            {"sys.lenovo.ideaui.version.sdk", "ro.build.version.codename", "lenovo"},
            {"ro.oppo.theme.version", "ro.build.version.opporom", "oppo"},// Oppo
            {"ro.vivo.build.version.sdk", "ro.vivo.os.version", "vivo"} // Vivo
    };

    public static RomVersionInfo getRomVersionInfo() {
        // The outer check skips locking once a result is cached, and the inner check stops a
        // second thread from probing again after it waited for the lock.
        if (null == romVersionInfo) {
            synchronized (RomVersionUtils.class) {
                if (null == romVersionInfo) {
                    SystemBuildProperties systemProps = SystemBuildProperties.getsInstance();
                    RomVersionInfo temp = null;
                    for (int i = 0; i < ROM_PROPERTY_KEYS.length; i++) {
                        // 找到其一则不再往下

                        String rc = "";
                        String rvn = "";

                        String propValue = systemProps.getPropertyByFuzzy(ROM_PROPERTY_KEYS[i][0], "");

                        // With no code, the row matches only if its name property is set. For
                        // example, code "" and name "V12" give RomVersionInfo("", "V12", label).
                        if (isEmptyRomProperty(propValue)) {
                            propValue = systemProps.getPropertyByFuzzy(ROM_PROPERTY_KEYS[i][1], "");
                            if (isEmptyRomProperty(propValue)) {
                                continue;
                            }
                            rvn = propValue;
                        } else {
                            rc = propValue;
                            // Once a code is found, an empty name still counts as a match, so this
                            // row wins even if only its first key is set.
                            propValue = systemProps.getPropertyByFuzzy(ROM_PROPERTY_KEYS[i][1], "");
                            if (isEmptyRomProperty(propValue)) {
                                propValue = "";
                            }
                            rvn = propValue;
                        }

                        temp = new RomVersionInfo(rc, rvn, ROM_PROPERTY_KEYS[i][2]);
                        break;
                    }
                    // The all-empty fallback is cached as well, so later calls return it without
                    // probing again.
                    if (null == temp) { //没有找到说明不属于这几家，或者这几家都没有这些信息
                        temp = new RomVersionInfo("", "", "");
                    }
                    romVersionInfo = temp;
                }
            }
        }
        return romVersionInfo;
    }

    public static boolean isEmptyRomProperty(String propValue) {
        // The value "REL", in any letter case, is treated the same as an empty property.
        return TextUtils.isEmpty(propValue) || propValue.equalsIgnoreCase("REL");
    }

    /**
     * Rom版本信息
     */
    public static class RomVersionInfo {
        /**
         * ROM 代码
         */
        public final String romCode;
        /**
         * ROM版本名称
         */
        public final String romVersionName;
        /**
         * Rom厂商
         */
        public final String romManufacturer;

        private RomVersionInfo(String romCode, String romVersionName, String romManufacturer) {
            this.romCode = romCode;
            this.romVersionName = romVersionName;
            this.romManufacturer = romManufacturer;
        }

        /**
         * Returns "" if building the JSON throws. The keys rc, rvn and rm hold the code, version
         * name and manufacturer.
         */
        public String toJSon() {
            String info = "";
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("rc", this.romCode);
                jobj.put("rvn", this.romVersionName);
                jobj.put("rm", this.romManufacturer);
                info = jobj.toString();
            } catch (JSONException e) {
            }
            return info;
        }
    }


}
