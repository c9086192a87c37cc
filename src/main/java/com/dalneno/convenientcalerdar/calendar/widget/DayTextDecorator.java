/*
 * Gives every calendar cell one text size in pixels, read from resources. shouldDecorate accepts
 * all days, and decorate adds an absolute size span to the cell text.
 */
package com.dalneno.convenientcalerdar.calendar.widget;

import android.content.Context;
import android.text.style.AbsoluteSizeSpan;

import com.dalneno.convenientcalerdar.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Base text size of every cell; the label part is drawn smaller by RangeDecorator.
 */
public class DayTextDecorator implements DayViewDecorator {
    private final int textSize;

    public DayTextDecorator(Context context) {
        // getDimensionPixelSize rounds the dimension to whole pixels, which is the unit
        // AbsoluteSizeSpan(int) expects.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.calendar_day_text_size);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new AbsoluteSizeSpan(textSize));
    }
}
