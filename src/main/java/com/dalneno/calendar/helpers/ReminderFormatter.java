/*
 * Builds a Chinese label from the largest whole unit that divides the minutes: weeks (10080), days
 * (1440) or hours (60). For example, 2880 gives 2 days, and 90 stays 90 minutes.
 */
package com.dalneno.calendar.helpers;

/**
 * The label of a reminder time: -1 none, 0 at the start, else minutes before the start.
 */
public class ReminderFormatter {

    public static String format(int minutes) {
        if (minutes < 0) {
            return "不提醒";
        } else if (minutes == 0) {
            return "准时提醒";
        } else if (minutes % 10080 == 0) {
            return "提前" + minutes / 10080 + "周";
        } else if (minutes % 1440 == 0) {
            return "提前" + minutes / 1440 + "天";
        } else if (minutes % 60 == 0) {
            return "提前" + minutes / 60 + "小时";
        }
        return "提前" + minutes + "分钟";
    }
}
