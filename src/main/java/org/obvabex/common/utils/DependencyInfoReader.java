/*
 * Builds, once, a map of decoded dependency names to decoded versions from the encoded map in
 * DependencyVersionInfoMap. It also adds one entry holding that map's version number. decodeValue
 * turns each pair of characters into one byte, using their positions in a lookup string. It then
 * XORs the bytes with decodeKey, repeating the key.
 */
package org.obvabex.common.utils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.obvabex.common.gen.DependencyVersionInfoMap;

public class DependencyInfoReader {

    public static Map<String, String> versionInfoMap = null;
    public static final String decodeKey = StringCodeUtils.decodeString(new byte[]{});

    public static Map<String, String> readDependencyInfoMap() {
        int version = DependencyVersionInfoMap.getVersion();
        Map<String, String> versionInfo = DependencyVersionInfoMap.getDependenciesVersionInfo();
        if (versionInfoMap == null) {
            synchronized (DependencyInfoReader.class) {
                // Checked again under the class lock so the decoding runs at most once; later
                // calls share the same mutable HashMap.
                if (versionInfoMap == null) {
                    // One slot beyond the entry count for the extra version entry.
                    versionInfoMap = new HashMap<>(versionInfo.size() + 1);
                    for (String group : versionInfo.keySet()) {
                        String version64 = versionInfo.get(group);
                        versionInfoMap.put(decodeValue(group), decodeValue(version64));
                    }

                    versionInfoMap.put("", String.valueOf(version));
                }
            }
        }
        return versionInfoMap;
    }

    public static String decodeValue(String value) {
        // The first character's lookup index gives the high four bits and the second's the low
        // four bits, so input length must be even; an odd length throws at charAt(i+1).
        ByteArrayOutputStream bos = new ByteArrayOutputStream(value.length()/2);
        String characters = "";
        for (int i = 0; i < value.length(); i += 2) {
            int high = characters.indexOf(value.charAt(i));
            int low = characters.indexOf(value.charAt(i+1));
            bos.write((high << 4) | low);
        }

        // xor with the key
        byte[] dataArr = bos.toByteArray();
        for (int i = 0, keyLen = decodeKey.length(), valueLen = dataArr.length; i < valueLen; i++) {
            // i % keyLen wraps the key index, so a key shorter than the data repeats.
            dataArr[i] ^= decodeKey.charAt(i % keyLen);
        }

        // Decoded bytes become text in the platform default charset.
        return new String(dataArr);
    }
}
