package org.obvabex.common.utils;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtil {

    /** Offset of the default time zone from UTC now, in the given unit. */
    public static long getOffset(TimeUnit unit) {
        return unit.convert(TimeZone.getDefault().getOffset(System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }
}
