package org.obvabex.common.utils;

import android.content.Context;

import androidx.annotation.IntRange;

import java.util.HashMap;
import java.util.zip.CRC32;

/**
 * 用于获取用户群体的工具类
 */

public class SamplingUserUtil {
    /**
     * Caches the bucket per divisor for the life of the process. It is a plain HashMap, so
     * hitSamplingUser accesses it while holding the class lock.
     */
    public static HashMap<String, Integer> cachedBuckets = new HashMap<>(4);

    /**
     * 根据取模是否一致来判断，比如模为100的话默认是值在1-100，这时如果range设置为10则表示10用户，means 10%
     *
     * @param range 0 means nobody, [1-100] means samplingrate
     */
    public static boolean hitSamplingUser(Context context, @IntRange(from = 0, to = 100) int range) {
        return hitSamplingUser(context, 0, range, 100);
    }

    /**
     * 根据取模是否一致来判断，比如模为100的话默认是值在1-100，这时如果range设置为10则表示10用户，means 10%
     *
     * @param rangeStart 命中率的起始百分比，在[0-100]之间,
     * @param rangeEnd   命中率的结束百分比，在[0-100]之间
     */
    public static boolean hitSamplingUser(Context context, @IntRange(from = 0, to = 100) int rangeStart,
                                          @IntRange(from = 0, to = 100) int rangeEnd) {

        return hitSamplingUser(context, rangeStart, rangeEnd, 100);
    }


    /**
     * @param rangeStart 命中率的起始值，在[0-divisor]之间,
     * @param rangeEnd   命中率的结束值，在[0-divisor]之间
     * @param divisor    取模数
     */
    public static synchronized boolean hitSamplingUser(Context context, int rangeStart, int rangeEnd, int divisor) {
        // Rejects a divisor of zero or below, values outside [0, divisor], or an inverted range.
        if (divisor <= 0 || rangeStart < 0 || rangeEnd < 0 || rangeStart > divisor || rangeEnd > divisor || rangeStart > rangeEnd) {
            throw new IllegalArgumentException(
                    "value must [0-" + divisor + "] and rangeStart must <= rangeEnd.rangeStart=" + rangeStart
                            + ",rangeEnd=" + rangeEnd);
        }

        // A range ending at 0 never matches, since buckets start at 1.
        if (rangeEnd == 0) {
            return false;
        }

        String key = "" + divisor;

        Integer modValue = cachedBuckets.get(key);


        if (modValue == null) {
            CRC32 crc32 = new CRC32();
            String androidId = PhoneId.getAndroidId(context);
            if (androidId == null) {
                // A missing id maps every such device to the bucket of "NA".
                androidId = "NA";
            }
            crc32.update(androidId.getBytes());
            // The CRC32 value is non-negative, so cur lies in [0, divisor-1] and the bucket in [1,
            // divisor]. For example, with divisor 100 and range 0..10, buckets 1 to 10 hit, which
            // is 10%.
            long cur = crc32.getValue() % divisor;
            modValue = (int) cur + 1;
            cachedBuckets.put(key, modValue);
        }

        // rangeStart is inclusive, so a start of 0 behaves like 1.
        boolean result = (modValue > 0 && modValue >= rangeStart && modValue <= rangeEnd);

        return result;
    }


}
