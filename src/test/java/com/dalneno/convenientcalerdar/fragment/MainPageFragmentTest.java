/*
 * Drives the main activity's calendar tab under Robolectric and checks what the month grid,
 * header, event list, date popup and started intents show. Each test calls open(), sometimes after
 * inserting events, and then advances the paused main looper with run() so that posted work and
 * delayed tasks finish. cell() pages the month calendar to the wanted month, and find() then walks
 * the view tree for the day cell or a text label. Events go straight into the events helper of the
 * inherited app context through insert(). Decorator output is read back from the spans on a cell's
 * text.
 */
package com.dalneno.convenientcalerdar.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.MainActivity;
import com.dalneno.convenientcalerdar.activities.PickerActivitiesTest;
import com.dalneno.convenientcalerdar.activities.ServerTestSupport;
import com.dalneno.convenientcalerdar.activities.ShowAllEventsActivity;
import com.dalneno.convenientcalerdar.activities.event.EventAddActivity;
import com.dalneno.convenientcalerdar.calendar.EventManager;
import com.dalneno.convenientcalerdar.calendar.decorators.HolidayDecorator;
import com.dalneno.convenientcalerdar.calendar.widget.EventDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;

import kotlin.Unit;
import thirdParty.WheelView.WheelView;

/** The calendar tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest extends ServerTestSupport {
    /**
     * Set by open(); every non-static helper reads it, so open() must run before cell(), header()
     * or any view lookup.
     */
    private MainActivity main;
    private MaterialCalendarView month;

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the month-mode calendar is kept; the week-mode one is looked up where a test needs
        // it.
        month = main.findViewById(R.id.calendarView_month_mode);
        // Two seconds of looper time let the layout and loading work posted during setup drain
        // before any assertion runs.
        run(2000);
    }

    private static void run(long ms) {
        // Robolectric keeps the main looper paused; idleFor advances its clock and runs every task
        // due within the span, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static CalendarDay day(int y, int m, int d) {
        // CalendarDay months are zero-based, so tests write calendar months: day(2018, 2, 16)
        // becomes CalendarDay.from(2018, 1, 16).
        return CalendarDay.from(y, m - 1, d);
    }

    /** The month calendar's cell for the day, after paging to its month. */
    private TextView cell(CalendarDay day) throws Exception {
        // The shown page is expected to report the first of its month; on a mismatch the calendar
        // pages to the day and the looper runs so the new month's cells exist.
        if (!month.getCurrentDate().equals(CalendarDay.from(day.getYear(), day.getMonth(), 1))) {
            month.setCurrentDate(day);
            run(500);
        }
        // Returns null when no cell on the shown page carries that date.
        return find(month, day, null);
    }

    /** A cell for the day, or a TextView showing the text, under root. */
    private static TextView find(View root, CalendarDay day, String text) throws Exception {
        // Day cells are matched by their date rather than their text, since the text holds a
        // second line; getDate is reached through reflection because the cell class is not
        // imported here.
        if (day != null && root instanceof CheckedTextView) {
            Method date = root.getClass().getMethod("getDate");
            // getMethod only finds public methods, but invoking one declared by a non-public class
            // still needs access to be granted.
            date.setAccessible(true);
            if (day.equals(date.invoke(root))) return (TextView) root;
        } else if (text != null && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Depth-first, so the first match in child order wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), day, text);
                if (found != null) return found;
            }
        return null;
    }

    /** The spans a decorator of the given class put on the cell. */
    private static LineBackgroundSpan[] spans(TextView cell, Class<?> decorator) {
        // Cell text must be Spanned; a plain String would throw a ClassCastException here.
        Spanned text = (Spanned) cell.getText();
        // Spans are told apart by the class enclosing their type, so nested or anonymous span
        // classes of a decorator count, and spans from other decorators are dropped.
        return java.util.Arrays.stream(text.getSpans(0, text.length(), LineBackgroundSpan.class))
                .filter(s -> s.getClass().getEnclosingClass() == decorator).toArray(LineBackgroundSpan[]::new);
    }

    private void insert(String title, CalendarDay day, int hour) {
        Event e = new Event();
        e.setTitle(title);
        // The start is the day's Date value plus whole hours, so hour 10 adds 36,000,000 ms; each
        // event then lasts exactly one hour.
        e.setStartTS(day.getDate().getTime() + hour * 3600000L);
        e.setEndTS(e.getStartTS() + 3600000L);
        e.setRrule("");
        e.setReminderMinutes(-1);
        // The callback ignores the new id; the short looper run afterwards gives any work posted
        // by the insert time to run.
        ContextHelper.getEventsHelper(app).insertEvent(e, true, id -> Unit.INSTANCE);
        run(100);
    }

    private String header() {
        return ((TextView) main.findViewById(R.id.tvDate)).getText().toString();
    }

    private static String header(CalendarDay d) {
        // Builds the expected header, converting back to calendar months: year 2018, month index
        // 1, day 21 gives 2018年2月21日.
        return d.getYear() + "年" + (d.getMonth() + 1) + "月" + d.getDay() + "日";
    }

    @Test
    public void cellsShowTheDayAndItsFestivalSolarTermOrLunarDay() throws Exception {
        open();
        // Cells are compared by their full text, so the day number and the label must be joined by
        // exactly one newline.
        assertEquals("16\n春节", cell(day(2018, 2, 16)).getText().toString());
        assertEquals("21\n初六", cell(day(2018, 2, 21)).getText().toString());
        assertEquals("14\n情人节", cell(day(2018, 2, 14)).getText().toString());
        assertEquals("5\n清明", cell(day(2018, 4, 5)).getText().toString());
        assertEquals("13\n母亲节", cell(day(2018, 5, 13)).getText().toString());
        // 4 February 2019 is both New Year's Eve and the solar term 立春: the festival wins.
        assertEquals("4\n除夕", cell(day(2019, 2, 4)).getText().toString());
    }

    @Test
    public void tappingADayShowsItInTheHeaderAndListsItsEvents() throws Exception {
        // Events are inserted before open() so the first load already holds them; the next-day
        // event proves the list is filtered to the tapped day.
        insert("B2 tapped day", day(2018, 2, 21), 10);
        insert("B2 next day", day(2018, 2, 22), 10);
        open();
        cell(day(2018, 2, 21)).performClick();
        run(500);
        assertEquals("2018年2月21日", header());
        // The today button shows once a day other than today is selected.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvToday).getVisibility());
        View list = main.findViewById(R.id.recyclerview);
        assertNotNull(find(list, null, "B2 tapped day"));
        assertNull(find(list, null, "B2 next day"));
        // The selection is mirrored into the week-mode calendar as well.
        assertEquals(day(2018, 2, 21), ((MaterialCalendarView) main.findViewById(R.id.calendarView_week_mode)).getSelectedDate());
    }

    @Test
    public void todayButtonReturnsToToday() throws Exception {
        open();
        cell(day(2018, 2, 21)).performClick();
        run(500);
        Thread.sleep(300); // the controller drops a move within 300 ms of a tap
        main.findViewById(R.id.tvToday).performClick();
        run(500);
        CalendarDay today = CalendarDay.today();
        // Today is compared in the header format, so any time of day gives the same text.
        assertEquals(header(today), header());
        assertEquals(View.GONE, main.findViewById(R.id.tvToday).getVisibility());
        assertEquals(today, month.getSelectedDate());
        // Only the month is compared, which shows the page came back from February 2018.
        assertEquals(today.getMonth(), month.getCurrentDate().getMonth());
    }

    @Test
    public void datePopupStartsAtTheSelectedDayAndJumpsToThePickedDate() throws Exception {
        open();
        cell(day(2018, 2, 21)).performClick();
        run(500);
        main.findViewById(R.id.tvDate).performClick();
        run(500);
        View popup = null;
        // The date picker lives in a popup window outside the activity's view tree, so it is
        // searched for among all views the shadow window manager holds; a missing popup leaves
        // null and fails on the next line.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews())
            if (v.findViewById(R.id.setdateId) != null) popup = v;
        // The wheels are expected to start at the selected day, so one step up on the year and one
        // down on the day turn 21 February 2018 into 20 February 2019.
        PickerActivitiesTest.turn((WheelView) popup.findViewById(R.id.gregorian_year1), 1);
        PickerActivitiesTest.turn((WheelView) popup.findViewById(R.id.gregorian_day), -1);
        Thread.sleep(300); // the controller drops a move within 300 ms of a tap
        popup.findViewById(R.id.setdateId).performClick();
        run(500);
        assertEquals("2019年2月20日", header());
        assertEquals(day(2019, 2, 20), month.getSelectedDate());
        // After the jump the month page shows February 2019, reported as its first day.
        assertEquals(day(2019, 2, 1), month.getCurrentDate());
    }

    @Test
    public void savedEventsMarkTheirDaysAndShowInTheList() throws Exception {
        open();
        // Tomorrow and the day after come from the real clock; near a month's end they fall on the
        // next page, which cell() handles by paging.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        CalendarDay tomorrow = CalendarDay.from(c);
        c.add(Calendar.DAY_OF_MONTH, 1);
        CalendarDay after = CalendarDay.from(c);
        insert("B2 marked", tomorrow, 9);
        insert("B2 today", CalendarDay.today(), 9);
        // What the add screen does after a save.
        EventManager.getInstance().setEventChanged(true);
        // A second of looper time after raising the changed flag lets the list and the decorators
        // refresh before they are read.
        run(1000);
        assertNotNull(find(main.findViewById(R.id.recyclerview), null, "B2 today"));
        // One event span on tomorrow and none on the day after show that marks land only on days
        // that hold events.
        assertEquals(1, spans(cell(tomorrow), EventDecorator.class).length);
        assertEquals(0, spans(cell(after), EventDecorator.class).length);
    }

    /** The mipmap the cell's holiday badge draws, or null. */
    private static String badge(TextView cell) {
        LineBackgroundSpan[] spans = spans(cell, HolidayDecorator.class);
        if (spans.length == 0) return null;
        // The span draws onto an off-screen bitmap; the shadow canvas records the draw calls as
        // text, which is searched for the mipmap name.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The geometry passed in is never checked; only the name of the drawn resource is read.
        spans[0].drawBackground(canvas, new android.graphics.Paint(), 0, 100, 50, 60, 70, cell.getText(), 0, cell.getText().length(), 0);
        String drawn = shadowOf(canvas).getDescription();
        // Anything drawn that is neither badge is returned whole, so an unexpected drawing shows
        // up in the assertion message.
        return drawn.contains("icon_work") ? "icon_work" : drawn.contains("icon_holiday") ? "icon_holiday" : drawn;
    }

    @Test
    public void holidayBadgesFollowTheServersAnswer() throws Exception {
        open();
        int year = CalendarDay.today().getYear();
        long deadline = System.currentTimeMillis() + 10000;
        // Holiday spans arrive asynchronously, so this polls for up to ten seconds, sleeping real
        // time for background threads and then running the looper for their posted results.
        while (badge(cell(day(year, 10, 1))) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            run(100);
        }
        assertEquals("icon_holiday", badge(cell(day(year, 10, 1))));
        assertEquals("icon_work", badge(cell(day(year, 9, 29))));
        // A day with no holiday span returns null from badge().
        assertNull(badge(cell(day(year, 10, 8))));
    }

    @Test
    public void addAndAllNotesOpenTheirScreens() throws Exception {
        open();
        main.findViewById(R.id.addEvent).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EventAddActivity.class.getName(), add.getComponent().getClassName());
        // The add screen receives today's Date value in milliseconds as the param_occurrence
        // extra.
        assertEquals(CalendarDay.today().getDate().getTime(), add.getLongExtra("param_occurrence", 0));

        ((View) find(main.findViewById(R.id.recyclerview), null, "查看全部记事").getParent()).performClick();
        // getNextStartedActivity pops intents in order; the add intent was consumed above, so this
        // one comes from the click on the parent of the all-notes label.
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAllEventsActivity.class.getName(), all.getComponent().getClassName());
        // Defaulting to true makes a missing extra fail the check; the list must open with history
        // off.
        assertFalse(all.getBooleanExtra(ShowAllEventsActivity.showHistoryKey, true));
    }
}
