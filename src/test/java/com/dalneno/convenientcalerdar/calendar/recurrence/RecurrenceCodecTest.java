/*
 * Checks how RecurrenceCodec maps between Recurrence objects, rule strings and Chinese labels: the
 * empty and no-repeat cases, round trips of encoded rules back through decode, and labels for
 * several frequencies.
 */
package com.dalneno.convenientcalerdar.calendar.recurrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalneno.convenientcalerdar.entity.Recurrence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceCodecTest {

    /**
     * In these tests frequency -1 means no repeat, 1 encodes as WEEKLY and 2 as MONTHLY.
     */
    private static Recurrence rule(int frequency, int interval) {
        Recurrence r = new Recurrence();
        r.frequency = frequency;
        r.interval = interval;
        return r;
    }

    /**
     * weekNumber 0 encodes as a plain weekday; -1 is labelled as the last one in the month.
     */
    private static Recurrence.DaysOfTheWeek day(int dayOfTheWeek, int weekNumber) {
        Recurrence.DaysOfTheWeek d = new Recurrence.DaysOfTheWeek();
        d.dayOfTheWeek = dayOfTheWeek;
        d.weekNumber = weekNumber;
        return d;
    }

    @Test
    public void noRepeatIsEmptyAndNever() {
        assertEquals("", RecurrenceCodec.encode(null));
        assertEquals("", RecurrenceCodec.encode(rule(-1, 1)));
        assertNull(RecurrenceCodec.decode(""));
        assertNull(RecurrenceCodec.decode(null));
        assertEquals("永不", RecurrenceCodec.describe(null));
        assertEquals("永不", RecurrenceCodec.describe(rule(-1, 1)));
    }

    @Test
    public void encodeDecodeRoundTripAndLabels() {
        Recurrence weekly = rule(1, 2);
        weekly.daysOfTheWeek = Arrays.asList(day(2, 0), day(4, 0));
        weekly.end = new Recurrence.End();
        // endDate uses dashes; encode turns it into UNTIL=20300630 and decode restores the dashed
        // form.
        weekly.end.endDate = "2030-06-30";
        String s = RecurrenceCodec.encode(weekly);
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20300630", s);
        Recurrence back = RecurrenceCodec.decode(s);
        assertEquals("2030-06-30", back.end.endDate);
        assertEquals(s, RecurrenceCodec.encode(back));
        assertEquals("每2周的周一、周三", RecurrenceCodec.describe(back));

        Recurrence lastFriday = rule(2, 1);
        lastFriday.daysOfTheWeek = Arrays.asList(day(6, -1));
        lastFriday.end = new Recurrence.End();
        lastFriday.end.occurrenceCount = 5;
        s = RecurrenceCodec.encode(lastFriday);
        // For this rule only stability is checked: encoding the decoded value gives the same
        // string, and the count of 5 survives.
        assertEquals(s, RecurrenceCodec.encode(RecurrenceCodec.decode(s)));
        assertEquals(5, RecurrenceCodec.decode(s).end.occurrenceCount);
        assertEquals("每月的最后一个周五", RecurrenceCodec.describe(lastFriday));

        // Labels for a daily rule, a day of the month, and a list of months.
        assertEquals("每天", RecurrenceCodec.describe(RecurrenceCodec.decode("FREQ=DAILY;INTERVAL=1")));
        assertEquals("每月15日", RecurrenceCodec.describe(RecurrenceCodec.decode("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=15")));
        assertEquals("每年3月、5月", RecurrenceCodec.describe(RecurrenceCodec.decode("FREQ=YEARLY;INTERVAL=1;BYMONTH=3,5")));
    }
}
