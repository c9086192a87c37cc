/*
 * Replaces the library's selection highlight on every cell with one drawable loaded from resources
 * in the constructor. shouldDecorate accepts all days, so the same Drawable instance goes to every
 * cell's facade.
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
 * A selection shape that fits the tall two-line cells.
 */
public class SelectionDecorator implements DayViewDecorator {
    private final Drawable selection;

    public SelectionDecorator(Context context) {
        selection = ContextCompat.getDrawable(context, R.drawable.calendar_selection);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Only the selection drawable is set here; the cell background is left to other decorators
        // such as TodayDecorator.
        view.setSelectionDrawable(selection);
    }
}
