/*
 * Drives three wheel views for picking a Gregorian year, month and day and keeps one DateInfo in
 * step with them. The constructor finds the wheels and passes itself to each wheel's a method. It
 * fills the year wheel from 1900 to maxYear and the month wheel from 1 to 12. The day wheel is
 * filled only by updateDayRange, sized to the selected month. setDate must run before any wheel
 * change, since the change handler writes into selectedDate, which starts null. Each change and
 * each setDate ends by passing the shared selectedDate to the listener.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;
import android.view.View;

import com.calendar.CommData.DateInfo;
import com.dalneno.screenlockcommonlib.R;

import thirdParty.WheelView.WheelView;
import thirdParty.WheelView.b_2;
import thirdParty.WheelView.d;
import thirdParty.WheelView.g;

public class WheelDateController implements g {
    private OnDateChangedListener listener;

    protected WheelView yearWheel;

    protected WheelView monthWheel;

    protected WheelView dayWheel;

    protected DateInfo selectedDate = null;

    /**
     * Upper bound of the year wheel; both constructors overwrite this default.
     */
    protected int maxYear = 2099;

    /**
     * When true, the year, month and day labels get unit suffixes.
     */
    protected boolean showUnits = false;

    private Context context;

    public WheelDateController(View view, OnDateChangedListener listener, int maxYear) {
        this(view, listener, maxYear, false);
    }

    public WheelDateController(View view, OnDateChangedListener listener, int maxYear, boolean showUnits) {
        context = view.getContext();
        this.listener = listener;
        this.maxYear = maxYear;
        this.showUnits = showUnits;

        yearWheel = (WheelView) view.findViewById(R.id.gregorian_year1);

        monthWheel = (WheelView) view.findViewById(R.id.gregorian_month);

        dayWheel = (WheelView) view.findViewById(R.id.gregorian_day);

        // Each wheel's changes come back to this class's own a(WheelView).
        yearWheel.a(this);
        monthWheel.a(this);
        dayWheel.a(this);

        // Year and month are filled now; the day wheel stays empty until updateDayRange runs from
        // setDate or a wheel change.
        setupWheels();
    }

    protected void setupWheels() {
        if (!showUnits) {
            // Year labels are plain numbers and month labels zero-padded, e.g. 1900 and 03; with
            // units they become 1900年 and 03月.
            setupPlainWheel(yearWheel, 1900, maxYear, "", false);
            setupPaddedWheel(monthWheel, 1, 12, "", false);
        } else {
            setupPlainWheel(yearWheel, 1900, maxYear, "年", false);
            setupPaddedWheel(monthWheel, 1, 12, "月", false);
        }
    }

    protected void setupPaddedWheel(WheelView wheel, int start, int end, String unit, boolean cycle) {
        if (unit == null)
            unit = "";
        // Example: unit "日" gives the template "%02d日", which String.format turns 5 into "05日".
        setupFormattedWheel(wheel, "%02d" + unit, start, end, cycle);
    }

    protected void setupPlainWheel(WheelView wheel, int start, int end, String unit, boolean cycle) {
        if (unit == null)
            unit = "";
        setupFormattedWheel(wheel, "%d" + unit, start, end, cycle);
    }

    protected void setupFormattedWheel(WheelView wheel, String template, int start, int end, boolean cycle) {
        if (wheel == null)
            return;
        b_2 adapter = new d(context, start, end, template);
        applyAdapter(wheel, adapter, cycle);
    }

    protected void applyAdapter(WheelView wheel, b_2 adapter, boolean cycle) {
        wheel.setCenterDrawable(null);
        wheel.setPadVersion(false);
        // Every wheel gets 7 visible items, a white background and the same shadow scale; cycle
        // sets whether it wraps.
        wheel.setVisibleItems(7);
        wheel.set_res_id_bg(R.color.white);
        adapter.a(0xff000000);
        wheel.setViewAdapter(adapter);
        wheel.setCyclic(cycle);
        wheel.setShadowsScale(0.2f);
    }


    /** 根据历法更新日期滚轮 */
    void updateDayRange() {
        // b(this) here and a(this) in finally bracket the rebuild, so a(this) runs even if it
        // throws.
        dayWheel.b(this);
        try {
            // The day wheel is rebuilt with as many items as the selected month has days.
            int max = com.calendar.CalendarUtils.getDaysInMonth(selectedDate.getYear(), selectedDate.getMonth());

            setupDayWheel(1, max, false);

            // Example: index 30 (day 31) in a 28-day month gives 30 > 27, so 27 is passed to the
            // wheel.
            if (dayWheel.getCurrentItem() > max - 1)
                dayWheel.a(max - 1, false);
        } finally {
            dayWheel.a(this);
        }
    }

    /** 创建日期滚动器的item */
    protected void setupDayWheel(int start, int end, boolean cycle) {
        if (!showUnits)
            setupPaddedWheel(dayWheel, start, end, "", cycle);
        else
            setupPaddedWheel(dayWheel, start, end, "日", cycle);
    }

    /**
     * 监听日期滚动事件
     */
    @Override
    public synchronized void a(WheelView wheel) {
        // Wheel indexes are zero-based: year = index + 1900, month and day = index + 1. After a
        // year or month change, the day range is rebuilt before the day is read back from the day
        // wheel.
        int id = wheel.getId();
        if (id == R.id.gregorian_year1) {
            selectedDate.setYear(wheel.getCurrentItem() + 1900);
            updateDayRange();
            // Example: day-wheel index 30 is stored as day 31.
            selectedDate.setDay(dayWheel.getCurrentItem() + 1);

        } else if (id == R.id.gregorian_month) {
            selectedDate.setMonth(wheel.getCurrentItem() + 1);
            updateDayRange();
            selectedDate.setDay(dayWheel.getCurrentItem() + 1);

        } else if (id == R.id.gregorian_day) {
            selectedDate.setDay(wheel.getCurrentItem() + 1);
        }

        if (listener != null) {
            // The same selectedDate object is passed on every change, so listeners copy fields
            // rather than keep the reference.
            listener.onDateChanged(selectedDate);
        }
    }

    public void setDate(DateInfo date) {
        // The first call creates selectedDate; later calls overwrite the same object.
        if (selectedDate == null)
            selectedDate = new DateInfo();

        selectedDate.setYear(date.getYear());
        selectedDate.setMonth(date.getMonth());
        selectedDate.setDay(date.getDay());
        // The getIsRunYue flag is copied as well, though no wheel shows it.
        selectedDate.setIsRunYue(date.getIsRunYue());

        refreshDate();

        if (listener != null)
            listener.onDateChanged(selectedDate);
    }

    private void refreshDate() {
        // Any exception while positioning the wheels is printed and ignored, and setDate still
        // calls the listener.
        try {
            syncWheels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncWheels() {

        // The year index is the year minus 1900, so 1950 becomes 50.
        yearWheel.setCurrentItem(selectedDate.getYear() - 1900);

        monthWheel.setCurrentItem(selectedDate.getMonth() - 1);
        // The day range is rebuilt after year and month are set but before the day, so the day
        // index lands in a wheel sized for the chosen month.
        updateDayRange();

        dayWheel.setCurrentItem(selectedDate.getDay() - 1);
    }

    /** 监听日期变化事件 */
    public interface OnDateChangedListener {
        void onDateChanged(DateInfo date);
    }

    @Override
    public void b(WheelView wheel) {
    }

}
