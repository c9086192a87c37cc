/*
 * Attaches a LabelSpan to cells whose text layout matches this instance's fixed label range.
 */
package com.dalneno.convenientcalerdar.calendar.widget;

import com.dalneno.convenientcalerdar.calendar.CalendarDayFormatter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Draws the label of the cell text "d\nlabel", the characters [start, end), smaller and lighter.
 * One instance per (day-number length, label length) pair.
 */
public class RangeDecorator implements DayViewDecorator {
    protected final int start;
    protected final int end;

    public RangeDecorator(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // start counts the day digits plus the newline, and end minus start is the label length.
        // Day 15 with a two-character label matches only start 3 and end 5, so a cell matches only
        // the instance built for its own lengths.
        return String.valueOf(day.getDay()).length() + 1 == start
                && CalendarDayFormatter.formatDayLabel(day).length() == end - start;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new LabelSpan(start, end));
    }
}
