/*
 * Marks days that have events with a small filled circle below the cell text. The library asks
 * shouldDecorate for each day, and it defers to the EventManager singleton. decorate attaches a
 * line-background span that draws the dot with the colour and radius read once in the constructor.
 */
package com.dalneno.convenientcalerdar.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.style.LineBackgroundSpan;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.calendar.EventManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * A dot under the cells of days that hold events (EventManager.hasEvent).
 */
public class EventDecorator implements DayViewDecorator {
    private final int color;
    private final float radius;

    public EventDecorator(Context context) {
        color = ContextCompat.getColor(context, R.color.common_golden);
        radius = context.getResources().getDimension(R.dimen.calendar_event_dot);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return EventManager.getInstance().hasEvent(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new LineBackgroundSpan() {
            @Override
            public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
                                       int bottom, CharSequence text, int start, int end, int lineNumber) {
                // drawBackground runs once per text line; only the run that reaches the end of the
                // text draws, so a two-line cell gets a single dot.
                if (end < text.length()) return; // last line only
                int oldColor = paint.getColor();
                paint.setColor(color);
                // The centre sits 1.5 radii below the line bottom, so a radius of 4 puts the dot 2
                // to 10 pixels below the line. The paint is shared with the text, so its colour is
                // restored.
                canvas.drawCircle((left + right) / 2f, bottom + radius * 1.5f, radius, paint);
                paint.setColor(oldColor);
            }
        });
    }
}
