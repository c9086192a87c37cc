package com.dalneno.convenientcalerdar.util;

/**
 * Desc   : 时间相关工具
 */
public class DateTimeUtils {

    public static String formatTime(long timeMillis, String pattern) {
        org.a.a.b_2 time = new org.a.a.b_2(timeMillis);
        return time.b(pattern);
    }

    /**
     * Returns 0 when parsing throws IllegalArgumentException, so a caller cannot tell a failed
     * parse from the epoch.
     */
    public static long parseTime(String timeString, String pattern) {
        long timeMillis = 0;
        try {
            org.a.a.e.a_2 format = org.a.a.e.a_2.a(pattern);
            org.a.a.b_2 dateTime = org.a.a.b_2.a(timeString, format)
                    .q(0);
            timeMillis = dateTime.i_();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }
}
