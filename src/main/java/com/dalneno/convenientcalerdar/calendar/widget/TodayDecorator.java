/*
 * Gives the cell for today's date a background drawable that is loaded once from resources.
 */
package com.dalneno.convenientcalerdar.calendar.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dalneno.convenientcalerdar.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Outlines today's cell.
 */
public class TodayDecorator implements DayViewDecorator {
    private final Drawable background;

    public TodayDecorator(Context context) {
        background = ContextCompat.getDrawable(context, R.drawable.calendar_today);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // today() is read on every check, so each time the library re-evaluates decorators, the
        // matched cell follows the device date. CalendarDay equality compares the date only.
        return day.equals(CalendarDay.today());
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(background);
    }
}
