// Stand-in for the wheel library's WheelView (thirdParty.WheelView), which can't be had: a vertical
// wheel picker. Drag, fling or tap a row; the wheel snaps to an item and then tells its g
// listeners (g.a). Setting the item from code (setCurrentItem, a(int, false)) tells no one.
package thirdParty.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int SNAP_DURATION = 250;
    private static final int FRAME_DELAY = 16;

    private final List<g> listeners = new ArrayList<>();
    private b_2 adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private boolean padVersion;
    private Drawable centerDrawable;
    private int bgColor;
    private float shadowsScale;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemHeight;

    /** Pixels the items are moved past currentItem (positive: towards the next item). */
    private float offset;
    private final Scroller scroller;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastTouchY;
    private boolean dragging;
    /** A user scroll is under way; g.a fires when it settles. */
    private boolean userScroll;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            if (!scroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint.setColor(0xffdddddd);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        textPaint.setTextAlign(Paint.Align.CENTER);
        updateTextSize();
    }

    /** Adds a listener. */
    public void a(g listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Removes a listener. */
    public void b(g listener) {
        listeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        a(index, false);
    }

    /**
     * Moves to an item. Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise.
     * Without animation no listener is told; with it, the wheel scrolls there and g.a fires.
     */
    public void a(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) return;
        if (index < 0 || index >= count) {
            if (!cyclic) return;
            while (index < 0) index += count;
            index %= count;
        }
        if (animated) {
            int steps = index - currentItem;
            if (cyclic && Math.abs(steps) > count / 2) {
                steps += steps > 0 ? -count : count;
            }
            userScroll = true;
            startScroll(Math.round(steps * itemHeight - offset));
        } else {
            stopScrolling();
            userScroll = false;
            offset = 0;
            currentItem = index;
            invalidate();
        }
    }

    public void setViewAdapter(b_2 adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public b_2 getViewAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void setCenterDrawable(Drawable drawable) {
        centerDrawable = drawable;
        invalidate();
    }

    /** Larger text for tablets. */
    public void setPadVersion(boolean padVersion) {
        this.padVersion = padVersion;
        updateTextSize();
        requestLayout();
    }

    /** Background colour, as a colour resource. */
    public void set_res_id_bg(int colorRes) {
        bgColor = getResources().getColor(colorRes);
        invalidate();
    }

    /** Strength of the fade towards the top and bottom rows (0 = none). */
    public void setShadowsScale(float scale) {
        shadowsScale = scale;
        invalidate();
    }

    private void updateTextSize() {
        float sp = padVersion ? 24 : 18;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        itemHeight = Math.max(1, Math.round((fm.descent - fm.ascent) * 1.9f));
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + Math.round(textPaint.measureText("0000000"));
        int height = getPaddingTop() + getPaddingBottom() + itemHeight * visibleItems;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bgColor != 0) canvas.drawColor(bgColor);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, Math.round(bandTop), getWidth(), Math.round(bandBottom));
            centerDrawable.draw(canvas);
        }
        canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
        canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);

        int count = getItemsCount();
        if (count == 0) return;
        int textColor = adapter.getTextColor();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        float reach = itemHeight * (visibleItems / 2f + 0.5f);
        float strength = shadowsScale <= 0 ? 0 : Math.min(0.9f, 0.5f + shadowsScale * 2);
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index %= count;
                if (index < 0) index += count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(index);
            if (text == null) continue;
            float y = centerY + i * itemHeight - offset;
            float fade = Math.min(1f, Math.abs(y - centerY) / reach);
            int alpha = Math.round((textColor >>> 24) * (1f - strength * fade));
            textPaint.setColor((textColor & 0x00ffffff) | (alpha << 24));
            canvas.drawText(text, 0, text.length(), centerX, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                stopScrolling();
                downY = y;
                lastTouchY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startUserScroll();
                }
                if (dragging) {
                    doScroll(lastTouchY - y);
                    lastTouchY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity);
                    } else {
                        settle();
                    }
                } else {
                    // A tap on another row scrolls that row to the centre.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rows = Math.round((y - centerY) / itemHeight);
                    if (rows != 0) {
                        startUserScroll();
                        startScroll(Math.round(rows * itemHeight - offset));
                    } else {
                        settle();
                    }
                }
                releaseVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                settle();
                return true;
        }
        return true;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void startUserScroll() {
        if (userScroll) return;
        userScroll = true;
        for (g listener : new ArrayList<>(listeners)) {
            listener.b(this);
        }
    }

    private void stopScrolling() {
        removeCallbacks(scrollStep);
        scroller.forceFinished(true);
    }

    private void startScroll(int distance) {
        stopScrolling();
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
        post(scrollStep);
    }

    private void fling(float velocity) {
        stopScrolling();
        lastScrollerY = 0;
        scroller.fling(0, 0, 0, Math.round(velocity), 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        post(scrollStep);
    }

    /** Snaps to the nearest item; once there, tells the listeners of a user scroll. */
    private void settle() {
        if (Math.abs(offset) >= 1f) {
            startScroll(Math.round(-offset));
            return;
        }
        offset = 0;
        invalidate();
        if (userScroll) {
            userScroll = false;
            for (g listener : new ArrayList<>(listeners)) {
                listener.a(this);
            }
        }
    }

    private void doScroll(float dy) {
        int count = getItemsCount();
        if (count == 0) return;
        offset += dy;
        if (!cyclic) {
            float min = -currentItem * itemHeight;
            float max = (count - 1 - currentItem) * itemHeight;
            if (offset < min || offset > max) {
                offset = Math.max(min, Math.min(max, offset));
                scroller.forceFinished(true);
            }
        }
        int shift = Math.round(offset / itemHeight);
        if (shift != 0) {
            int item = currentItem + shift;
            if (cyclic) {
                item %= count;
                if (item < 0) item += count;
            }
            currentItem = item;
            offset -= shift * itemHeight;
        }
        invalidate();
    }
}
