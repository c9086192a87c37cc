/*
 * Drives one wheel picker that shows the integers from minValue to maxValue and reports the chosen
 * one. The constructor finds the wheel with id wheel inside the given view, passes this helper to
 * it through a(...), and fills it with an adapter built from the range and format. Wheel positions
 * are zero-based offsets from minValue, so setValue subtracts minValue and every report adds it
 * back.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalneno.screenlockcommonlib.R;

import thirdParty.WheelView.WheelView;
import thirdParty.WheelView.b_2;
import thirdParty.WheelView.d;

/**
 * Integer wheel helper
 */
public class IntegerWheelHelper implements thirdParty.WheelView.g {

    private Context context;
    private IntegerWheelHelper.OnValueChangedListener listener;

    protected WheelView wheel;
    private int minValue;
    private int maxValue;
    /**
     * Label format; null or empty falls back to "%d".
     */
    private String format;
    public IntegerWheelHelper(
            View viewCtx,
            int minValue,
            int maxValue,
            String format,
            IntegerWheelHelper.OnValueChangedListener listener) {
        this.context = viewCtx.getContext();
        this.listener = listener;

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;

        wheel = (WheelView) viewCtx.findViewById(R.id.wheel);
        wheel.a(this);
        setupWheel();
    }

    public void setValue(int value) {
        // With minValue 5, setValue(7) selects item 2; the report reads the item back from the
        // wheel, so it gives what the wheel actually selected.
        int offset = value - minValue;
        wheel.setCurrentItem(offset);
        notifyValueChanged(wheel.getCurrentItem() + minValue);
    }

    protected void setupWheel() {
        // Both branches pass true, so this wheel is always cyclic.
        if (TextUtils.isEmpty(format)) {
            setupPlainWheel(wheel, minValue, maxValue, true);
        } else {
            setupFormattedWheel(wheel, minValue, maxValue, true);
        }
    }

    protected void setupFormattedWheel(
            WheelView wheelView,
            int minValue,
            int maxValue,
            boolean cyclic) {
        setupWheel(wheelView, format, minValue, maxValue, cyclic);
    }

    protected void setupPlainWheel(
            WheelView wheelView,
            int minValue,
            int maxValue,
            boolean cyclic) {
        setupWheel(wheelView, "%d", minValue, maxValue, cyclic);
    }

    protected void setupWheel(
            WheelView wheelView,
            String format,
            int minValue,
            int maxValue,
            boolean cyclic) {
        if (wheelView == null) return;
        b_2 adapter = new d(
                context,
                minValue,
                maxValue,
                format);
        applyAdapter(wheelView, adapter, cyclic);
    }

    protected void applyAdapter(
            WheelView wheelView,
            b_2 adapter,
            boolean cyclic) {

        wheelView.setCenterDrawable(null);
        wheelView.setPadVersion(false);
        // Seven visible rows, a white background and a 0.2 shadow scale; the text colour set just
        // below is opaque black.
        wheelView.setVisibleItems(7);
        wheelView.set_res_id_bg(R.color.white);
        adapter.a(0xff000000); //text color

        wheelView.setViewAdapter(adapter);
        wheelView.setCyclic(cyclic);
        wheelView.setShadowsScale(0.2f);
    }

    // wheel scroll callback: report the currently selected value
    @Override
    synchronized public void a(WheelView wheel) {
        // With minValue 5 and the wheel on item 3, listeners receive 8.
        notifyValueChanged(
                wheel.getCurrentItem() + minValue);
    }

    @Override
    public void b(WheelView wheel) {
    }

    public void notifyValueChanged(int value) {
        // A null listener just drops the value.
        if (listener != null)
            listener.onValueChanged(value);
    }


    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
