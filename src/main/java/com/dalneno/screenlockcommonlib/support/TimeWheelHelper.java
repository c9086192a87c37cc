/*
 * Drives two wheel pickers, hours from the view with id time_hour and minutes from time_minute,
 * and reports the pair whenever either wheel calls back into a(...). Hours use plain labels and
 * minutes two-digit labels, both cyclic. Because both ranges start at 0, a wheel's item index is
 * the hour or minute itself, so no offset is applied anywhere.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;
import android.view.View;

import com.dalneno.screenlockcommonlib.R;

import thirdParty.WheelView.WheelView;
import thirdParty.WheelView.b_2;
import thirdParty.WheelView.d;
import thirdParty.WheelView.g;

/**
 * Time Wheel Helper
 */
public class TimeWheelHelper implements g {

	private Context context;
	private OnTimeChangedListener listener;

    protected WheelView hourWheel;
    protected WheelView minuteWheel;

    public TimeWheelHelper(View viewCtx, OnTimeChangedListener listener) {
        context = viewCtx.getContext();
        this.listener = listener;
        hourWheel = (WheelView) viewCtx.findViewById(R.id.time_hour);
        minuteWheel = (WheelView) viewCtx.findViewById(R.id.time_minute);
        hourWheel.a(this);
        minuteWheel.a(this);
        setupWheels();
    }

    public void setTime(int hour, int minute) {
        // Positions map one-to-one to values; unlike the scroll callback, this does not notify the
        // listener.
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    protected void setupWheels() {
        setupPlainWheel(hourWheel, 0, 23, true);
        // Minutes are padded with %02d, so 5 shows as "05"; hours stay unpadded.
        setupPaddedWheel(minuteWheel, 0, 59, true);
    }

    protected void setupPaddedWheel(
            WheelView wheelView,
            int lowLimit,
            int upLimit,
            boolean cyclic) {
        setupWheel(wheelView, "%02d", lowLimit, upLimit, cyclic);
    }

    protected void setupPlainWheel(
            WheelView wheelView,
            int lowLimit,
            int upLimit,
            boolean cyclic) {
        setupWheel(wheelView, "%d", lowLimit, upLimit, cyclic);
    }

    protected void setupWheel(
            WheelView wheelView,
            String format,
            int lowLimit,
            int upLimit,
            boolean cyclic) {
        if (wheelView == null) return;
        b_2 adapter = new d(
                context,
                lowLimit,
                upLimit,
                format);
        applyAdapter(wheelView, adapter, cyclic);
    }

    protected void applyAdapter(
            WheelView wheelView,
            b_2 adapter,
            boolean cyclic) {

        wheelView.setCenterDrawable(null);
        wheelView.setPadVersion(false);
        wheelView.setVisibleItems(7);
        // Seven visible rows on a white background with black text and a 0.2 shadow scale, the
        // same look as the integer wheel helper.
        wheelView.set_res_id_bg(R.color.white);
        adapter.a(0xff000000); //text color

        wheelView.setViewAdapter(adapter);
        wheelView.setCyclic(cyclic);
        wheelView.setShadowsScale(0.2f);
    }

    // wheel scroll callback: report the currently selected time
    @Override
    synchronized public void a(WheelView wheel) {
        // Both wheels are read whichever one moved, so a minute scroll still reports the current
        // hour; hour item 7 and minute item 5 give onTimeChanged(7, 5).
        notifyTimeChanged(
                hourWheel.getCurrentItem(),
                minuteWheel.getCurrentItem());
    }

    @Override
    public void b(WheelView wheel) {
    }

    public void notifyTimeChanged(int hour, int minute) {
        if (listener != null)
            listener.onTimeChanged(hour, minute);
    }


	public interface OnTimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }
}
