// Stand-in for the lunar-calendar library's CalendarUtils (com.calendar), which can't be had:
// today as a DateInfo and the length of a Gregorian month.
package com.calendar;

import com.calendar.CommData.DateInfo;

public class CalendarUtils {

    public static DateInfo getToday() {
        return new DateInfo();
    }

    /** Days in a Gregorian month, month 1-12. */
    public static int getDaysInMonth(int year, int month) {
        switch (month) {
            case 2:
                return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
