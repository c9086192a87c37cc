/*
 * Turns the server's holiday list into a set of calendar days and draws an icon at the top-right
 * of each of them. The constructor picks working days or days off by comparing the icon resource
 * with R.mipmap.icon_work, parses each item's date and keeps the days that match. shouldDecorate
 * is a set lookup, and decorate adds a span that draws the icon. Marking both kinds of day takes
 * two instances, one for each icon.
 */
package com.dalneno.convenientcalerdar.calendar.decorators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.LineBackgroundSpan;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.HolidayInfoRequest.HolidayInfoResult;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;

/**
 * A corner badge on the server's holiday days: R.mipmap.icon_work marks the working days
 * (workday true), any other icon the days off.
 */
public class HolidayDecorator implements DayViewDecorator {
    /**
     * CalendarDay is used as a set key, so lookups depend on its equality, and duplicate dates
     * collapse into one entry.
     */
    private final HashSet<CalendarDay> days = new HashSet<>();
    private final Drawable icon;
    private final int size;

    public HolidayDecorator(Context context, HolidayInfoResult.Result result, int iconRes) {
        icon = ContextCompat.getDrawable(context, iconRes);
        // Pixel size of the square badge, read once and reused on every draw.
        size = context.getResources().getDimensionPixelSize(R.dimen.calendar_holiday_badge);
        boolean workday = iconRes == R.mipmap.icon_work;
        if (result != null && result.items != null) {
            for (HolidayInfoResult.Result.Items item : result.items) {
                CalendarDay day = item == null ? null : parse(item.date);
                // Null items and unparsable dates are skipped rather than failing the whole list.
                if (day != null && item.workday == workday) days.add(day);
            }
        }
    }

    /** "yyyy-MM-dd" or "yyyyMMdd"; null otherwise. */
    private static CalendarDay parse(String date) {
        if (date == null) return null;
        // A value in yyyy-MM-dd form loses its dashes and becomes eight digits. A form without
        // zero padding, such as yyyy-M-d, is shorter and returns null.
        String digits = date.trim().replace("-", "");
        if (digits.length() != 8) return null;
        // Non-digit characters among the eight throw NumberFormatException, which is caught and
        // turned into null.
        try {
            int year = Integer.parseInt(digits.substring(0, 4));
            int month = Integer.parseInt(digits.substring(4, 6));
            int day = Integer.parseInt(digits.substring(6, 8));
            // The code subtracts 1 to give a zero-based month, so month 10 is passed as 9.
            return CalendarDay.from(year, month - 1, day);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new LineBackgroundSpan() {
            @Override
            public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                                       int bottom, CharSequence text, int start, int end, int lineNumber) {
                if (lineNumber != 0 || icon == null) return;
                // The badge's right edge is the line's right edge, and it is centred vertically on
                // top. Example: with size 20, top 30 and right 100, the bounds run from 80,20 to
                // 100,40, so half the badge sits above the line.
                icon.setBounds(right - size, top - size / 2, right, top + size / 2);
                icon.draw(canvas);
            }
        });
    }
}
