// Stand-in for the lunar-calendar library's LunarInfo (com.calendar.CommData), which can't be had:
// the lunar day name of a Gregorian day, as computed by CalendarDataProvider.
package com.calendar.CommData;

public class LunarInfo {
    /** 初一 ... 三十 */
    public String dayname;
}
