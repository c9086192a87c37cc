// Stand-in for the lunar-calendar library's FestivalInfo (com.calendar.CommData), which can't be had:
// the festivals of one day as comma-separated name lists, filled by CalendarDataProvider.
package com.calendar.CommData;

public class FestivalInfo {
    /** Gregorian festivals (fixed dates and weekday rules). */
    public String strGlFtv = "";
    /** Lunar festivals. */
    public String strNlFtv = "";
    /** Solar term beginning on the day. */
    public String strJqFtv = "";
}
