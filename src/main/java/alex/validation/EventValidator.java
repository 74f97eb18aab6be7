/*
 * Checks events before they are recorded. validateEvent rejects ids that are not positive and odd,
 * bundles with more than 60 keys, and any parameter ParamValidator rejects, then applies the
 * RateConfig setting. ParamValidator can remove and add keys in the bundle while parameters are
 * checked. checkUrls and isUrlMissing guard the upload path used by EventReporter. isSpecialEvent
 * picks the single id that gets the larger string limit. Every member is static.
 */
package alex.validation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.zenlatec.analytics.biz.EventLogger2;
import org.zenlatec.analytics.biz.RateConfig;
import org.obvabex.common.impl.BaseXalContext;

/**
 * 校验 埋点 和 屬性
 *
 */
public class EventValidator {

    public static SparseArray<String> eventNames = new SparseArray<String>();

    public static boolean validateEvent(int eventId, Bundle bundle) {

        // 事件类型为奇数且大于0
        if (eventId <= 0 || eventId % 2 == 0) {
            // For example 4, 0 and -3 fail here, while 5 passes.
            EventLogger2.logAttributeError(eventIdToString(eventId), "undistributed", "undefined_event", "Event ID must >0 and odd", "event");
            return false;
        }

        int paramSize = 0;

        if (bundle != null) {

            // 检查bundle的keys的数量最多是60个
            Set<String> keys = new HashSet<>(bundle.keySet());
            paramSize = keys.size();
            // Exactly 60 keys still pass; 61 are rejected before any value is read.
            if (paramSize > 60) {
                EventLogger2.logAttributeError(eventIdToString(eventId), "undistributed", "count_key", "Greater than 60.", "event");
                return false;
            }

            String key = null;
            Object value = null;

            // Only id 84047221 gets the 10240-character limit; every other id keeps 1024.
            boolean acceptLargeString = isSpecialEvent(eventId);

            // Iterates the copied key set, which stays fixed while validateParam removes suffixed
            // keys and adds stripped ones. The first rejected parameter ends the loop, and later
            // keys stay unchecked and unconverted.
            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                key = iterator.next();
                value = bundle.get(key);

                if (!validateParam(eventId, key, value, bundle, acceptLargeString)) {
                    return false;
                }

            }

        }

        // A null bundle skips every parameter check and goes straight to the rate setting.
        return isEventAllowed(eventId);
    }


    /**
     * Validate Event Property
     *
     * @param eventId            事件类型
     * @param key                key
     * @param value              value
     * @param data               存放属性的bundle
     * @param acceptLargeContent allow string values up to 10240 instead of 1024 characters
     * @return true 校验通过
     */
    public static boolean validateParam(int eventId, String key, Object value, Bundle data, boolean acceptLargeContent) {
        return ParamValidator.validateEventParam(eventIdToString(eventId), eventId, key, value, data, acceptLargeContent);
    }

    public static boolean validateStatusParam(String key, Object value, Bundle data, Bundle result) {
        // Status parameters use the id -1, logged as "-1".
        return ParamValidator.validateStatusParam(eventIdToString(-1), key, value, data, result);
    }


    /**
     * eventId format to String
     */
    public static String eventIdToString(int eventId) {
        return String.valueOf(eventId);
    }

    /**
     * Returns true when either URL is empty and false otherwise. It throws instead when both URLs
     * are present, neither is the text "null" in any letter case, and they are equal by
     * case-sensitive comparison.
     */
    public static boolean checkUrls(ConfigBuilderWrapper tracker) {

        //if url in builder missing
        if (isUrlMissing(tracker)) {
            return true;
        }

        //adv_url == product_url in builder
        String productUrl = tracker.getServerUrl();
        String advUrl = tracker.getAdvertisementServerUrl();

        // Empty values have already returned above. These checks also treat the text "null" as
        // absent, so it never triggers the equality error.
        boolean productUrlMissed = TextUtils.isEmpty(productUrl) || productUrl.equalsIgnoreCase("null");
        boolean advUrlMissed = TextUtils.isEmpty(advUrl) || advUrl.equalsIgnoreCase("null");

        if (!productUrlMissed && !advUrlMissed) {
            if (productUrl.equals(advUrl)) {
                throw new IllegalArgumentException("ProductUrl cannot be equal AdvUrl");
            }
        }

        return false;
    }

    /**
     * Only emptiness is tested, so the text "null" counts as a present URL.
     */
    public static boolean isUrlMissing(ConfigBuilderWrapper tracker) {
        //product url
        String productUrl = tracker.getServerUrl();
        String advUrl = tracker.getAdvertisementServerUrl();

        if (TextUtils.isEmpty(productUrl)) {
            //missing url
            return true;
        }

        if (TextUtils.isEmpty(advUrl)) {
            //missing url
            return true;
        }
        return false;
    }


    public static boolean isEventAllowed(int eventId) {

        int rate = RateConfig.getValue(BaseXalContext.getContext());
        // A rate other than 0, 1 or 2 falls to default and allows every event, the same as 0.
        switch (rate) {
            case 0: // all events
                return true;

            case 1: // listed events only

                switch (eventId) {
                    case 67240565:
                    case 67247733:
                    case 67262581:
                    case 67252085:
                    case 67283317:
                    case 67301493:
                    case 67293045:
                    case 67279221:
                    case 67292789:
                    case 67289461:
                    case 67276405:
                    case 67297397:
                    case 67285621:
                    case 67288693:
                    case 84040821:
                    case 84019829:
                        return true;

                    default:
                        return false;
                }

            case 2: // no events
                return false;

            default:
                return true;
        }
    }

    /**
     * Adding an id here raises its string limit from 1024 to 10240 in validateEvent.
     */
    public static boolean isSpecialEvent(int eventId) {
        switch (eventId) {
            case 84047221:
                return true;
            default:
                return false;
        }
    }
}
