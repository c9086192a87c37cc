/*
 * Formats and parses times with Joda-Time in the default time zone. parseTime returns midnight of
 * the parsed day, dropping the time of day, and returns 0 when the text does not match the
 * pattern.
 */
package com.dalneno.convenientcalerdar.util;

/**
 * Desc   : 时间相关工具
 */
public class DateTimeUtils {

    public static String formatTime(long timeMillis, String pattern) {
        org.joda.time.DateTime time = new org.joda.time.DateTime(timeMillis);
        return time.toString(pattern);
    }

    public static long parseTime(String timeString, String pattern) {
        long timeMillis = 0;
        try {
            org.joda.time.format.DateTimeFormatter format = org.joda.time.format.DateTimeFormat.forPattern(pattern);
            org.joda.time.DateTime dateTime = org.joda.time.DateTime.parse(timeString, format)
                    .withMillisOfDay(0);
            timeMillis = dateTime.getMillis();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }
}
