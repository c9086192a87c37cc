/*
 * Draws one dot per page of a bound ViewPager, or per totalPage when that is set, with the current
 * page's dot drawn over them in the fill colour. The indicator registers itself as the pager's
 * page-change listener, tracks the scroll state and the selected page, and forwards scroll-state
 * and selection events to an optional outer listener. Drawing and measuring share one geometry:
 * dots of a given radius whose centres are five radii apart along the long axis. The current page
 * survives a view state save and restore through SavedState.
 */
package com.dalneno.convenientcalerdar.activities.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.calendar.CommData.DisplayUtil;

public class GuideSquarePageIndicator extends View implements IPageIndicator {
    private final Paint pagePaint;
    private final Paint strokePaint;
    private final Paint fillPaint;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Last state from onPageScrollStateChanged; with snap off, onPageSelected moves the dot only
     * while this is idle.
     */
    private int scrollState;
    private int currentPage;
    private int selectedPage;
    /**
     * Zero means the adapter's count is used; otherwise this count is drawn and page positions are
     * wrapped modulo it.
     */
    private int totalPage = 0;
    /**
     * Fraction of a page added to the filled dot's position when snap is off.
     */
    private float positionOffset;
    private boolean centered;
    private float radius;
    /**
     * 0 is horizontal and 1 is vertical, as setOrientation accepts only these.
     */
    private int orientation;
    /**
     * When true, the filled dot sits on selectedPage with no fractional offset.
     */
    private boolean snap;

    public GuideSquarePageIndicator(Context context) {
        this(context, null);
    }

    public GuideSquarePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideSquarePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Outside edit mode only; in the layout editor the paints keep their defaults and radius
        // stays 0.
        if (!this.isInEditMode()) {

            this.getResources();
            float radius = DisplayUtil.dipToPx(context, 5.0F);
            centered = true;
            orientation = 0;
            pagePaint.setStyle(Paint.Style.FILL);
            pagePaint.setColor(-4868683);//未选中小圆点的颜色
            strokePaint.setStyle(Paint.Style.STROKE);
            // A zero-width stroke keeps fillRadius equal to radius, so the outline pass in onDraw is
            // skipped.
            strokePaint.setColor(0);
            strokePaint.setStrokeWidth(0);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(-22741);//选中小圆点的颜色
            this.radius = radius;
            this.snap = false;
        }
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        this.invalidate();
    }

    public void setPageColor(int pageColor) {
        this.pagePaint.setColor(pageColor);
        this.invalidate();
    }

    public int getPageColor() {
        return this.pagePaint.getColor();
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        this.invalidate();
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    /**
     * Only 0 and 1 are accepted. requestLayout is needed because onMeasure swaps the width and
     * height rules by orientation.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case 0:
            case 1: {
                this.orientation = orientation;
                this.requestLayout();
                return;
            }
            default: {
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
            }
        }
    }

    public int getOrientation() {
        return this.orientation;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        this.invalidate();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.invalidate();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        this.invalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.viewPager != null) {
            int count;
            if (totalPage == 0) {
                count = this.viewPager.getAdapter().getCount();
            } else {
                count = totalPage;
            }
            // An empty pager draws nothing.
            if (count == 0) {
                return;
            }
            if (currentPage >= count) {
                // Clamps an out-of-range page; setCurrentItem posts an invalidate, so this frame
                // draws nothing and the next one paints the clamped dot.
                this.setCurrentItem(count - 1);
            } else {
                int longSize;
                int longPaddingBefore;
                int longPaddingAfter;
                int shortPaddingBefore;
                if (this.orientation == 0) {
                    longSize = this.getWidth();
                    longPaddingBefore = this.getPaddingLeft();
                    longPaddingAfter = this.getPaddingRight();
                    shortPaddingBefore = this.getPaddingTop();
                } else {
                    longSize = this.getHeight();
                    longPaddingBefore = this.getPaddingTop();
                    longPaddingAfter = this.getPaddingBottom();
                    shortPaddingBefore = this.getPaddingLeft();
                }
                // Centre-to-centre spacing; with radius 10 the dots are 50 px apart.
                float indicatorSize = 5.0F * radius;
                float shortOffset = shortPaddingBefore + radius;
                // The first centre is 2.3 radii past the leading padding, leaving 1.3 radii before
                // the dot's edge.
                float longOffset = (float) (longPaddingBefore + radius * 2.3);

                if (this.centered) {
                    // Shifts by half the free length minus half of count times spacing. With width
                    // 300, no padding, 3 dots and radius 10: 23 + 150 - 75 = 98, so centres fall
                    // at 98, 148 and 198.
                    longOffset += (float) (longSize - longPaddingBefore - longPaddingAfter) / 2.0F - (float) count * indicatorSize / 2.0F;
                }

                float fillRadius = this.radius;

                // With an outline, the fill shrinks by half the stroke width so the stroke sits on
                // the dot's edge.
                if (this.strokePaint.getStrokeWidth() > 0.0F) {
                    fillRadius -= this.strokePaint.getStrokeWidth() / 2.0F;
                }

                int i;
                float dX;
                float dY;
                for (i = 0; i < count; ++i) {
                    float drawLong = longOffset + (float) i * indicatorSize;
                    if (this.orientation == 0) {
                        dX = drawLong;
                        dY = shortOffset;
                    } else {
                        dX = shortOffset;
                        dY = drawLong;
                    }

                    // Unselected dots are skipped entirely when their paint is fully transparent.
                    if (this.pagePaint.getAlpha() > 0) {
                        canvas.drawCircle(dX, dY, fillRadius, this.pagePaint);
                    }

                    if (fillRadius != this.radius) {
                        canvas.drawCircle(dX, dY, this.radius, this.strokePaint);
                    }
                }

                // Distance of the filled dot from the first centre: page index times spacing, e.g.
                // page 2 with radius 10 adds 100.
                float cx = (float) (this.snap ? this.selectedPage : this.currentPage) * indicatorSize;
                if (!this.snap) {
                    cx += this.positionOffset * indicatorSize;
                }

                if (this.orientation == 0) {
                    longOffset += cx;
                    dX = longOffset;
                    dY = shortOffset;
                } else {
                    longOffset += cx;
                    dX = shortOffset;
                    dY = longOffset;
                }

                canvas.drawCircle(dX, dY, this.radius, this.fillPaint);

            }
        }
    }

    /**
     * Detaches from any earlier pager and requires an adapter, otherwise it throws
     * IllegalStateException. setOnPageChangeListener replaces any listener set that way on the
     * pager. Binding the same pager again does nothing.
     */
    public void setViewPager(ViewPager view) {
        if (this.viewPager != view) {
            if (this.viewPager != null) {
                this.viewPager.setOnPageChangeListener(null);
            }

            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.viewPager = view;
                this.viewPager.setOnPageChangeListener(this);
                this.postInvalidate();
            }
        }
    }

    /**
     * The pager must be bound first, because setCurrentItem throws when none is bound.
     */
    public void bindViewPager(ViewPager view, int initialPosition) {
        this.setViewPager(view);
        this.setCurrentItem(initialPosition);
    }

    /**
     * No invalidate here; the value takes effect at the next draw or measure and the next page
     * change.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    /**
     * Wraps the index when totalPage is set, e.g. totalPage 4 turns item 5 into 1. Both page
     * fields move together.
     */
    public void setCurrentItem(int item) {
        if (this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            if (totalPage != 0) {
                item %= totalPage;
            }
            this.currentPage = item;
            this.selectedPage = item;
            this.postInvalidate();
        }
    }

    /**
     * Recorded before forwarding, so onPageSelected sees the current state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        if (this.pageListener != null) {
            this.pageListener.onPageScrollStateChanged(state);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Positions are wrapped like setCurrentItem. The outer listener is told in every case, even
     * when the dot does not move.
     */
    @Override
    public void onPageSelected(int position) {
        if (this.snap || this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = totalPage == 0 ? position : position % totalPage;
            selectedPage = totalPage == 0 ? position : position % totalPage;
            this.postInvalidate();
        }

        if (this.pageListener != null) {
            this.pageListener.onPageSelected(position);
        }

    }

    /**
     * The listener receives forwarded scroll-state and selection events; onPageScrolled is not
     * forwarded.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Vertical orientation uses the dot-count rule for the height and the one-dot rule for the
     * width.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.orientation == 0) {
            this.setMeasuredDimension(this.measureWidth(widthMeasureSpec), this.measureHeight(heightMeasureSpec));
        } else {
            this.setMeasuredDimension(this.measureHeight(widthMeasureSpec), this.measureWidth(heightMeasureSpec));
        }

    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int width = MeasureSpec.getSize(measureSpec);
        int result;
        // An exact size, or having no pager to count from, simply takes the offered size.
        if (mode == MeasureSpec.EXACTLY || this.viewPager == null) {
            result = width;
        } else {
            int count;
            if (totalPage == 0) {
                count = this.viewPager.getAdapter().getCount();
            } else {
                count = totalPage;
            }


            // Counts one diameter per dot plus three radii per gap (centres are 5 radii apart, as in
            // onDraw), plus the 1.3 radii that onDraw leaves before the first dot, plus 1 to make up
            // for truncation. For example, 3 dots of radius 10 with no padding give
            // 60 + 60 + 13 + 1 = 134. In AT_MOST mode the result is capped at the offered size.
            float extraSpace = (float) this.getPaddingLeft() + (float) this.getPaddingRight() + count * 2 * this.radius;
            result = (int) (extraSpace + (float) (count - 1) * 3 * this.radius + 1.3F * this.radius + 1.0F);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, width);
            }
        }

        return result;
    }

    /**
     * One diameter plus padding plus 1; with radius 10 and no padding this gives 21, capped at the
     * offered size in AT_MOST mode.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int height = MeasureSpec.getSize(measureSpec);
        int result = height;
        if (mode != MeasureSpec.EXACTLY) {
            float extraSpace = (float) this.getPaddingTop() + (float) this.getPaddingBottom() + 2.0F * this.radius;
            result = (int) (extraSpace + 1.0F);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, height);
            }
        }

        return result;
    }

    /**
     * Casts without checking, so it expects the SavedState produced by onSaveInstanceState. Both
     * page fields take the saved page.
     */
    public void onRestoreInstanceState(Parcelable state) {
        GuideSquarePageIndicator.SavedState savedState = (GuideSquarePageIndicator.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPage = savedState.savedPage;
        this.selectedPage = savedState.savedPage;
        this.requestLayout();
    }

    /**
     * Only currentPage is saved; on restore it also becomes selectedPage.
     */
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        GuideSquarePageIndicator.SavedState savedState = new GuideSquarePageIndicator.SavedState(superState);
        savedState.savedPage = this.currentPage;
        return savedState;
    }

    /**
     * Carries the page index after the superclass state; the parcel constructor reads fields in
     * the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int savedPage;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.savedPage = in.readInt();
        }

        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.savedPage);
        }
    }
}
