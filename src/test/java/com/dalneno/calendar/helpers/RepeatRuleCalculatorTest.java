/*
 * Checks how RepeatRuleCalculator turns a rule into an interval and a limit, and how stored series
 * expand over months and years that lack the start's day. days stores a series with insertEvent,
 * reads back each occurrence's date through loadEvents, and deletes the series again, so later
 * calls in the same test see only their own series.
 */
package com.dalneno.calendar.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.interfaces.EventsListener;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.util.EventUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@RunWith(RobolectricTestRunner.class)
public class RepeatRuleCalculatorTest {
    private final Application ctx = RuntimeEnvironment.getApplication();

    /** The days (yyyy-MM-dd) a series stored with this start (its first occurrence) repeats on in [start, to]. */
    private List<String> days(String rrule, DateTime start, DateTime to) {
        Event e = new Event();
        e.setTitle("t");
        e.setStartTS(start.getMillis());
        e.setRrule(rrule);
        e.setReminderMinutes(-1);
        EventsHelper store = ContextHelper.getEventsHelper(ctx);
        store.insertEvent(e, false, new Function1<Long, Unit>() {
            @Override
            public Unit invoke(Long id) {
                return null;
            }
        });
        final List<String> out = new ArrayList<>();
        store.loadEvents(ctx, start.getMillis(), to.getMillis(), new EventsListener() {
            @Override
            public void onEventsLoaded(ArrayList<Event> events) {
                for (Event o : events) {
                    out.add(new DateTime(o.getStartTS()).toString("yyyy-MM-dd"));
                }
            }
        });
        // The loaded events reach the listener only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        store.deleteEvents(new String[]{"" + e.getId()}, false);
        return out;
    }

    @Test
    public void repeatFieldsFromTheRule() {
        long start = new DateTime(2030, 1, 2, 10, 0).getMillis();
        RepeatRule none = new RepeatRuleCalculator().calculate("", start);
        // An empty or null rule means no repetition, interval 0.
        assertEquals(0, none.getRepeatInterval());
        assertEquals(0, new RepeatRuleCalculator().calculate(null, start).getRepeatInterval());
        RepeatRule count = new RepeatRuleCalculator().calculate("FREQ=DAILY;INTERVAL=2;COUNT=3", start);
        assertTrue(count.getRepeatInterval() > 0);
        // Every second day, three times, from 2 January 10:00 gives 2, 4 and 6 January, so the
        // limit is the last occurrence's start.
        assertEquals(new DateTime(2030, 1, 6, 10, 0).getMillis(), count.getRepeatLimit());
        // UNTIL=20300109 becomes the last millisecond of 9 January, that is 10 January 00:00 minus
        // 1 ms.
        assertEquals(new DateTime(2030, 1, 10, 0, 0).getMillis() - 1,
                new RepeatRuleCalculator().calculate("FREQ=WEEKLY;INTERVAL=1;UNTIL=20300109", start).getRepeatLimit());
    }

    @Test
    public void seriesSkipDaysAMonthOrYearLacks() {
        DateTime jan31 = new DateTime(2030, 1, 31, 10, 0);
        DateTime end = new DateTime(2030, 12, 31, 23, 0);
        // A plain monthly series from the 31st skips February, April, June, September and
        // November, leaving seven dates.
        assertEquals("[2030-01-31, 2030-03-31, 2030-05-31, 2030-07-31, 2030-08-31, 2030-10-31, 2030-12-31]",
                days("FREQ=MONTHLY;INTERVAL=1", jan31, end).toString());
        List<String> last = days("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=-1", jan31, end);
        // BYMONTHDAY=-1 takes each month's last day, so all twelve months appear and February 2030
        // gives the 28th.
        assertEquals(12, last.size());
        assertEquals("2030-02-28", last.get(1));
        // BYDAY=-1FR is the month's last Friday: 25 January, 22 February, 29 March.
        assertEquals("[2030-01-25, 2030-02-22, 2030-03-29]",
                days("FREQ=MONTHLY;INTERVAL=1;BYDAY=-1FR", new DateTime(2030, 1, 25, 10, 0), new DateTime(2030, 3, 31, 0, 0)).toString());
        // A yearly series from 29 February appears only in leap years.
        assertEquals("[2028-02-29, 2032-02-29, 2036-02-29]",
                days("FREQ=YEARLY;INTERVAL=1", new DateTime(2028, 2, 29, 10, 0), new DateTime(2037, 1, 1, 0, 0)).toString());
        // a new series starts on its first allowed day at or after the picked start
        Event e = new Event();
        e.setStartTS(jan31.getMillis());
        e.setRrule("FREQ=MONTHLY;INTERVAL=1");
        e.setRepeatInterval(1);
        EventUtils.advanceRecurringStart(e);
        // 31 January is already allowed, so the start stays.
        assertEquals(jan31.getMillis(), e.getStartTS());
        e.setRrule("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=-1");
        e.setStartTS(jan31.minusDays(1).getMillis());
        EventUtils.advanceRecurringStart(e);
        // With the last-day rule, a 30 January start moves to 31 January at the same time of day.
        assertEquals(jan31.getMillis(), e.getStartTS());
    }
}
