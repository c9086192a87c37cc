/*
 * Opens each picker activity with the extras its callers pass, taps rows on its wheels, presses
 * confirm or cancel and reads back the result the picker set. pick() builds the activity, turns
 * wheels[i] by rows[i] in order, clicks one of the two buttons and asserts that the picker is
 * finishing. at() builds an expected millisecond value in the default time zone from a 1-based
 * month. turn() is public so other tests can reuse it on any seven-row wheel.
 */
package com.dalneno.convenientcalerdar.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import thirdParty.WheelView.WheelView;

/** Each picker hands back what its callers read. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

    /** A user's tap on the row `rows` below (above, if negative) the centre of a wheel of 7 rows. */
    public static void turn(WheelView wheel, int rows) {
        // The row height is taken as one seventh of the wheel. For a wheel 700 px tall, rows = 2
        // gives y = 350 + 2 * 700 / 7 = 550, the centre of the second row below the middle.
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling for a second lets the wheel finish scrolling to the tapped row before the next
        // wheel or button is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the picker with the caller's extras, turns its wheels and confirms (or cancels). */
    private static Activity pick(Class<? extends Activity> type, Intent in, boolean confirm, int[] wheels, int... rows) {
        in.setClass(RuntimeEnvironment.getApplication(), type);
        Activity picker = Robolectric.buildActivity(type, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // rows needs at least as many entries as wheels; any extra entries are ignored.
        for (int i = 0; i < wheels.length; i++) turn((WheelView) picker.findViewById(wheels[i]), rows[i]);
        picker.findViewById(confirm ? R.id.setdateId : R.id.setCancardateId).performClick();
        assertTrue(picker.isFinishing());
        return picker;
    }

    private static long at(int y, int m, int d, int h, int min, int s) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes milliseconds and every field not set below, so expected values compare
        // exactly with what the picker returns.
        c.clear();
        c.set(y, m - 1, d, h, min, s);
        return c.getTimeInMillis();
    }

    @Test
    public void dateTimePickerReturnsThePickedStartWithSecondsZeroed() {
        int[] wheels = {R.id.gregorian_day, R.id.time_minute};
        Intent in = new Intent().putExtra("date", at(2018, 2, 28, 10, 30, 45));
        // From 28 Feb 10:30:45, the day moves +1 (it stays on the 28th) and the minute moves +2,
        // giving 10:32 with seconds zeroed.
        Activity picker = pick(DateTimePickerActivity.class, in, true, wheels, 1, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // 28 February has no next day in its month: the day wheel stays on the last one.
        assertEquals(at(2018, 2, 28, 10, 32, 0), shadowOf(picker).getResultIntent().getLongExtra("date", 0));

        // new Intent(in) copies the extras, so every run starts from the same date. Month -1 and
        // hour +3 give 28 Jan 13:30:00.
        picker = pick(DateTimePickerActivity.class, new Intent(in), true, new int[]{R.id.gregorian_month, R.id.time_hour}, -1, 3);
        assertEquals(at(2018, 1, 28, 13, 30, 0), shadowOf(picker).getResultIntent().getLongExtra("date", 0));

        // Cancel must report RESULT_CANCELED, even after the wheels have moved.
        picker = pick(DateTimePickerActivity.class, new Intent(in), false, wheels, 1, 2);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void datePickerReturnsThePickedDateInfo() {
        Intent in = new Intent().putExtra("date", new DateInfo(2020, 1, 31));
        Activity picker = pick(DatePickerActivity.class, in, true, new int[]{R.id.gregorian_month, R.id.gregorian_year1}, 1, 1);
        DateInfo date = (DateInfo) shadowOf(picker).getResultIntent().getSerializableExtra("date");
        // 31 January -> February 2020 has 29 days -> February 2021 has 28.
        assertEquals("2021-2-28", date.getYear() + "-" + date.getMonth() + "-" + date.getDay());
    }

    @Test
    public void timePickerReturnsHourAndMinute() {
        Intent in = new Intent().putExtra("hour", 23).putExtra("minute", 0);
        // Both wheels wrap around: hour 23 + 1 becomes 0, and minute 0 - 1 becomes 59.
        Activity picker = pick(TimePickerActivity.class, in, true, new int[]{R.id.time_hour, R.id.time_minute}, 1, -1);
        Intent out = shadowOf(picker).getResultIntent();
        assertEquals(0, out.getIntExtra("hour", -1));
        assertEquals(59, out.getIntExtra("minute", -1));
    }

    @Test
    public void wheelPickerReturnsTheValue() {
        Intent in = WheelPickerActivity.createIntent(RuntimeEnvironment.getApplication(), 1, 31, 30, "%d天");
        Activity picker = pick(WheelPickerActivity.class, in, true, new int[]{R.id.wheel}, 3);
        // The wheel is cyclic: three rows past 30 of 1..31 is 2.
        assertEquals(2, WheelPickerActivity.getCurrentValue(shadowOf(picker).getResultIntent()));
        // Two rows up from 30 gives 28.
        picker = pick(WheelPickerActivity.class, in, true, new int[]{R.id.wheel}, -2);
        assertEquals(28, WheelPickerActivity.getCurrentValue(shadowOf(picker).getResultIntent()));
    }
}
