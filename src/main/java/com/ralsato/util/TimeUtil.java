package com.ralsato.util;

import java.util.TimeZone;

public class TimeUtil {

    private static final int MILLIS_PER_HOUR = 60 * 60 * 1000;

    private TimeUtil() {
    }

    /**
     * Offset of the phone's time zone from UTC right now, daylight saving included, in whole
     * hours: 1 for Paris in winter, -4 for New York in summer. A half hour zone is cut toward
     * zero, e.g. 5 for India.
     */
    public static int currentTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / MILLIS_PER_HOUR;
    }
}
