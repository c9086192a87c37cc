/*
 * Draws a day cell's text in two styles within one span. Characters before start use the library's
 * paint, and characters in [start, end) use a smaller, recoloured copy. getSize and draw split
 * each text run at start the same way, so the measured width matches the drawn width. A
 * FestivalMark anywhere on the text switches the label colour.
 */
package com.dalneno.convenientcalerdar.calendar.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * The calendar library sets every span on the whole cell text, so this span draws the text itself
 * and shrinks only its own range [start, end), the label. With a FestivalMark on the same text the
 * label takes the festival colour; otherwise it is a lighter shade of the day colour.
 */
class LabelSpan extends ReplacementSpan {
    private static final float LABEL_SCALE = 0.65f;
    private static final int FESTIVAL_COLOR = 0xffe0483e;

    /** Flags the text of a festival or solar-term day. */
    static class FestivalMark {
    }

    private final int start;
    private final int end;
    /**
     * One paint object is reused by every labelPaint call, and each call overwrites the settings
     * left by the previous one.
     */
    private final TextPaint labelPaint = new TextPaint();

    LabelSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    private TextPaint labelPaint(Paint paint, CharSequence text) {
        labelPaint.set(paint);
        labelPaint.setTextSize(paint.getTextSize() * LABEL_SCALE);
        boolean festival = text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), FestivalMark.class).length > 0;
        if (festival) {
            labelPaint.setColor(FESTIVAL_COLOR);
        } else {
            int color = paint.getColor();
            // Keeps the RGB and scales the alpha to three quarters, so alpha 0xFF becomes 0xBF.
            // The unsigned shift keeps a full alpha from turning negative.
            labelPaint.setColor((color & 0x00ffffff) | ((color >>> 24) * 3 / 4 << 24));
        }
        return labelPaint;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int from, int to, Paint.FontMetricsInt fm) {
        // Runs starting at or after start (the label line) report the smaller label metrics, so
        // that line is shorter. For cell text 15\nXY with start 3 and end 5, run 0..3 measures
        // "15" in the normal paint after the newline is trimmed, and run 3..5 measures only XY as
        // label. Characters at end or later are left out of both.
        if (fm != null) {
            (from >= start ? labelPaint(paint, text) : paint).getFontMetricsInt(fm);
        }
        return Math.round(measure(paint, text, from, Math.min(to, start))
                + measure(labelPaint(paint, text), text, Math.max(from, start), Math.min(to, end)));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int from, int to, float x, int top, int y, int bottom, Paint paint) {
        x += drawRun(canvas, paint, text, from, Math.min(to, start), x, y);
        drawRun(canvas, labelPaint(paint, text), text, Math.max(from, start), Math.min(to, end), x, y);
    }

    private static float measure(Paint paint, CharSequence text, int from, int to) {
        to = trimNewline(text, from, to);
        return from < to ? paint.measureText(text, from, to) : 0;
    }

    private static float drawRun(Canvas canvas, Paint paint, CharSequence text, int from, int to, float x, int y) {
        to = trimNewline(text, from, to);
        if (from >= to) return 0;
        canvas.drawText(text, from, to, x, y, paint);
        return paint.measureText(text, from, to);
    }

    private static int trimNewline(CharSequence text, int from, int to) {
        while (to > from && text.charAt(to - 1) == '\n') to--;
        return to;
    }
}
