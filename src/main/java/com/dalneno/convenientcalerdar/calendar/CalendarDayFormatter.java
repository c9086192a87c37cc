/*
 * Renders each calendar cell as two lines: first the day of the month, then either the festival
 * name FestivalNames gives for that day or, when there is none, the lunar day name.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.text.TextUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CalendarDayFormatter implements DayFormatter {
    /**
     * Pattern d prints the day without a leading zero, e.g. 5 rather than 05.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    @Override
    public String format(CalendarDay day) {
        return formatDayNumber(day) + "\n" + formatDayLabel(day);
    }

    public String formatDayNumber(CalendarDay day) {
        return dayFormat.format(day.getDate());
    }

    public static String formatDayLabel(CalendarDay day) {
        String festival = FestivalNames.getFestivalName(day);
        // TextUtils.isEmpty treats both null and empty as no festival, so either case falls back
        // to the lunar name.
        return TextUtils.isEmpty(festival) ? FestivalNames.getLunarDayName(day) : festival;
    }
}
