/*
 * Checks one event or status parameter at a time. The key must be non-empty, at most 60
 * characters, start with a letter or $ and contain no whitespace; then the value's length is
 * limited and its type is checked against the key's suffix. A passing parameter is moved in the
 * caller's bundle from the suffixed key to the key without it, so validation also rewrites the
 * data. Overlong strings are not rejected but replaced by a marker that holds their length. Only
 * status accepts the _sa string-list suffix. Most failures are logged through EventLogger2, while
 * an overlong key throws.
 */
package alex.validation;

import alex.exception.AlexException;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import org.zenlatec.analytics.biz.EventLogger2;
import org.zenlatec.analytics.utils.AlexCheckUtils;
import org.json.JSONArray;

/**
 * Validates the parameter keys and values of events and status.
 */
@SuppressLint("LongLogTag")
public class ParamValidator {

    public static String tag = "";

    /**
     * Whether the value is a number, a string or a boolean
     */
    public static boolean isSimpleValue(Object value) {
        // A null value fails every instanceof test and returns false; callers test null
        // themselves.
        if (value instanceof Number) {
            return true;
        }
        if (value instanceof String) {
            return true;
        }
        if (value instanceof Boolean) {
            return true;
        }

        return false;
    }


    /**
     * 校验
     */
    public static boolean validateEventParam(
            String eventIdStr, int eventId, String key, Object value, Bundle data, boolean acceptLargeString) {
        // The key is checked first, so a rejected key leaves the value and the bundle untouched.
        if (!validateKey(eventIdStr, key, value, "event")) {
            return false;
        }
        if (!checkEventValue(eventIdStr, eventId, key, value, data, acceptLargeString)) {
            return false;
        }
        return true;
    }

    /**
     * The result bundle is needed only by the _sa branch, which reads its string list from it.
     */
    public static boolean validateStatusParam(
            String eventIdStr, String key, Object value, Bundle data, Bundle result) {
        if (!validateKey(eventIdStr, key, value, "status")) {
            return false;
        }
        if (!checkStatusValue(eventIdStr, key, value, data, result)) {
            return false;
        }
        return true;
    }

    /**
     * 检验key的合法性
     */
    public static boolean validateKey(String eventIdStr, String key, Object value, String type) {

        // Null keys also land here and are logged rather than thrown.
        if (TextUtils.isEmpty(key)) { //为空
            EventLogger2.logAttributeError(eventIdStr, key, "empty_key", "Empty parameter key.", type);
            return false;
        }

        int length = key.length();

        // Unlike the other key errors this throws AlexException, which validateEvent does not
        // catch.
        if (length > 60) {
            throw new AlexException(eventIdStr + " parameter key \"" + key + "\" length can not greater than 60"
                    + ",  current is " + length);
        } else if (key.matches("[^a-zA-Z$]+.*") || key.matches(".*\\s.*")) { //key需要以字母或$开始,不能包含空白字符
            // Keys such as "1count_l" or "user name_s" are logged as illegal; "$total_l" passes.
            EventLogger2.logAttributeError(eventIdStr, key, "illegal_key", "Illegal parameter key.", type);
            return false;
        }
        return true;
    }

    /**
     * 参数数组中的检查
     */
    public static boolean checkArrayItem(String eventIdStr, String key, int index, String arrayItemValue, List<String> stringArrayList) {
        // A null item is logged and left out of the JSON array. An overlong item is replaced in
        // the list, and that replacement is what goes into the JSON array.
        if (arrayItemValue == null) {
            EventLogger2.logAttributeError(eventIdStr, key, "empty_value", "Array value is NULL.", "status");
            return false;
        }
        int valueLength = arrayItemValue.length();
        // The limit is strict, so a 1025-character item is replaced by "overlong_value_1025" at
        // the same index.
        if (valueLength > 1024) {
            EventLogger2.logAttributeError(eventIdStr, key, "overlong_value",
                    "Greater than 1024.", "status");
            stringArrayList.set(index, "overlong_value_" + valueLength);
        }
        return true;
    }

    /**
     * 检测 value 是string 的长度
     */
    public static boolean checkEventValue(String eventIdStr, int eventId, String key, Object value, Bundle data, boolean acceptLargeString) {
        // Non-simple values such as arrays are rejected without a log entry. Null goes on to the
        // suffix check.
        if (value != null && !isSimpleValue(value)) {
            return false;
        }

        if (value instanceof String) {
            String contentValue = ((String) value);
            int valueSize = contentValue.length();
            // Strict thresholds: the special event keeps 10240 characters and turns 10241 into
            // "overlong_value_10241"; other events cut above 1024.
            if (acceptLargeString) {
                if (valueSize > 10240) {
                    EventLogger2.logAttributeError(eventIdStr, key, "overlong_value",
                            "Greater than 10240.", "event");
                    value = "overlong_value_" + valueSize;
                    // Writing the marker back under the suffixed key matters for AA_ keys, which
                    // the suffix step leaves where they are.
                    data.putString(key, (String) value);
                }
            } else {
                if (valueSize > 1024) {
                    EventLogger2.logAttributeError(eventIdStr, key, "overlong_value",
                            "Greater than 1024.", "event");
                    value = "overlong_value_" + valueSize;
                    data.putString(key, (String) value);
                }
            }
        }

        // Check value type by suffix; this stores the value, or its overlong marker, under the
        // key without the suffix.
        if (!validateEventSuffix(eventIdStr, eventId, key, value, data)) {
            return false;
        }

        return true;
    }

    public static boolean checkStatusValue(String eventIdStr, String key, Object value, Bundle data, Bundle result) {
        // Status values skip the simple-type filter, which lets string lists reach the _sa branch;
        // only strings are length-checked.
        if (value instanceof String) {
            String contentValue = ((String) value);
            int valueSize = contentValue.length();
            // For example, a 2000-character string becomes "overlong_value_2000" before the suffix
            // step moves it.
            if (valueSize > 1024) {
                EventLogger2.logAttributeError(eventIdStr, key, "overlong_value",
                        "Greater than 1024.", "status");
                value = "overlong_value_" + valueSize;
                data.putString(key, (String) value);
            }
        }

        // Check value type by suffix
        if (!validateStatusSuffix(eventIdStr, key, value, data, result)) {
            return false;
        }

        return true;
    }

    /**
     * Checks the value type of an event parameter against the suffix of its key
     * and stores the value under the key without the suffix.
     *
     * @return 是否检测通过
     */
    public static boolean validateEventSuffix(String eventIdStr, int eventId, String key, Object value, Bundle data) {

        // AA_ keys skip the type check and keep their full key with nothing removed.
        if (key.startsWith("AA_")) {
            return true;
        }

        // For example, "name_s" with "bob" is removed and stored as "name" = "bob"; a null value
        // is stored as a null string under "name".
        if (key.endsWith("_s")) {
            if (AlexCheckUtils.isInstanceOfString(value)) {
                data.remove(key);
                data.putString(key.substring(0, key.length() - 2), (String) value);
            } else if (value != null) {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect String.", "event");
                return false;
            } else {
                data.remove(key);
                data.putString(key.substring(0, key.length() - 2), null);
            }
        } else if (key.endsWith("_l")) {
            // Integer values go through putInt and Long values through putLong, so the stored type
            // follows the value, not the suffix.
            if (AlexCheckUtils.isInstanceOfInteger(value)) {
                data.remove(key);
                if (value instanceof Integer) {
                    data.putInt(key.substring(0, key.length() - 2), (Integer) value);
                } else if (value instanceof Long) {
                    data.putLong(key.substring(0, key.length() - 2), (Long) value);
                }
            } else {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect Integer.", "event");
                return false;
            }
        } else if (key.endsWith("_d")) {
            // Double is stored with putDouble and Float with putFloat, so "price_d" = 9.5 becomes
            // "price" = 9.5.
            if (AlexCheckUtils.isInstanceOfDecimal(value)) {
                data.remove(key);
                if (value instanceof Double) {
                    data.putDouble(key.substring(0, key.length() - 2), (Double) value);
                } else if (value instanceof Float) {
                    data.putFloat(key.substring(0, key.length() - 2), (Float) value);
                }
            } else {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect Decimal.", "event");
                return false;
            }
        } else if (key.endsWith("_b")) {
            if (AlexCheckUtils.isInstanceOfBoolean(value)) {
                data.remove(key);
                data.putBoolean(key.substring(0, key.length() - 2), (Boolean) value);
            } else {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect Boolean.", "event");
                return false;
            }
        } else {
            // Keys with none of the four suffixes, such as "count" or "tags_sa" on an event, are
            // rejected.
            EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter key. Not Expect Key Type.", "event");
            return false;
        }
        return true;
    }

    public static boolean validateStatusSuffix(String eventIdStr, String key, Object value, Bundle data, Bundle result) {

        // Same flow as validateEventSuffix, with errors typed "status" and an extra _sa branch.
        if (key.startsWith("AA_")) {
            return true;
        }

        if (key.endsWith("_s")) {
            if (AlexCheckUtils.isInstanceOfString(value)) {
                data.remove(key);
                data.putString(key.substring(0, key.length() - 2), (String) value);
            } else if (value != null) {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect String.", "status");
                return false;
            } else {
                data.remove(key);
                data.putString(key.substring(0, key.length() - 2), null);
            }
        } else if (key.endsWith("_l")) {
            if (AlexCheckUtils.isInstanceOfInteger(value)) {
                data.remove(key);
                if (value instanceof Integer) {
                    data.putInt(key.substring(0, key.length() - 2), (Integer) value);
                } else if (value instanceof Long) {
                    data.putLong(key.substring(0, key.length() - 2), (Long) value);
                }
            } else {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect Integer.", "status");
                return false;
            }
        } else if (key.endsWith("_d")) {
            if (AlexCheckUtils.isInstanceOfDecimal(value)) {
                data.remove(key);
                if (value instanceof Double) {
                    data.putDouble(key.substring(0, key.length() - 2), (Double) value);
                } else if (value instanceof Float) {
                    data.putFloat(key.substring(0, key.length() - 2), (Float) value);
                }
            } else {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect Decimal.", "status");
                return false;
            }
        } else if (key.endsWith("_b")) {
            if (AlexCheckUtils.isInstanceOfBoolean(value)) {
                data.remove(key);
                data.putBoolean(key.substring(0, key.length() - 2), (Boolean) value);
            } else {
                EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect Boolean.", "status");
                return false;
            }
        } else if (key.endsWith("_sa")) {
            // The list is read from result, not data; the value only decides which branch stores
            // the JSON text.
            List<String> stringArrayList = result.getStringArrayList(key);
            JSONArray jsonArray = new JSONArray();
            if (stringArrayList != null) {
                int stringArrayListSize = stringArrayList.size();
                // check every array_value
                for (int i = 0; i < stringArrayListSize; i++) {
                    String arrayItemValue = stringArrayList.get(i);
                    if (!checkArrayItem(eventIdStr, key, i, arrayItemValue, stringArrayList)) {
                        // Null items are skipped, so ["a", null, "b"] becomes the JSON text
                        // ["a","b"].
                        continue;
                    }
                    jsonArray.put(stringArrayList.get(i));
                }
                if (AlexCheckUtils.isInstanceOfStringArray(value)) {
                    data.remove(key);
                    // Three characters are cut for "_sa", so "tags_sa" is stored as "tags" holding
                    // the JSON array text.
                    data.putString(key.substring(0, key.length() - 3), jsonArray.toString());
                } else if (value != null) {
                    EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter type. Expect ArrayList<String>.", "status");
                    return false;
                } else {
                    data.remove(key);
                    data.putString(key.substring(0, key.length() - 3), null);
                }
            } else {
                // Reached when result holds no list under the key: the suffixed key is dropped and
                // the stripped key is set to null, whatever the value was.
                data.remove(key);
                data.putString(key.substring(0, key.length() - 3), null);
            }
        } else {
            EventLogger2.logAttributeError(eventIdStr, key, "suffix_key", "Invalid parameter key. Not Expect Key Type.", "status");
            return false;
        }
        return true;
    }
}
