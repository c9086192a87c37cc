/*
 * For festival days whose text matches this range, adds only the FestivalMark marker and never a
 * LabelSpan. The LabelSpan added by a RangeDecorator with the same range reads that marker when it
 * draws.
 */
package com.dalneno.convenientcalerdar.calendar.widget;

import android.text.TextUtils;

import com.dalneno.convenientcalerdar.calendar.FestivalNames;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Marks a festival or solar-term label [start, end): LabelSpan draws it in the festival colour.
 */
public class RangeMarkDecorator extends RangeDecorator {

    public RangeMarkDecorator(int start, int end) {
        super(start, end);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return super.shouldDecorate(day) && !TextUtils.isEmpty(FestivalNames.getFestivalName(day));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new LabelSpan.FestivalMark());
    }
}
