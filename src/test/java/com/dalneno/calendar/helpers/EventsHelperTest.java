/*
 * Drives EventsHelper through the entry points the app uses and checks what the loaders return
 * afterwards. Each helper idles the paused main looper after its call, because saves, loads and
 * callbacks reach the test through posted work; without that the lists and flags would still be
 * empty. The tests cover a weekly series with one excepted day, updates and deletes of a single
 * event and of a daily series, and an alarm whose PendingIntent posts the reminder notification.
 */
package com.dalneno.calendar.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.interfaces.EventsListener;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.screenlockcommonlib.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The event store as the app uses it: saved through EventUtils.saveEvent, read back through the
 * loaders, changed the way the event screen does, and its reminder fired.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsHelperTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final EventsHelper store = ContextHelper.getEventsHelper(ctx);
    /** Next week's Tuesday at 10:00. */
    private final DateTime tuesday = new DateTime().withMillisOfDay(0).plusWeeks(1)
            .withDayOfWeek(DateTimeConstants.TUESDAY).withHourOfDay(10);

    /** An event as the add screen hands it to EventUtils.saveEvent; returns its stored id. */
    private long save(String title, long start, String rrule, int reminderMinutes) {
        Event e = new Event();
        // An id of -1 marks a new event; saveEvent writes the stored id back into e, which save
        // returns.
        e.setId(-1L);
        e.setTitle(title);
        e.setStartTS(start);
        // Ends at the last millisecond of the start's day, e.g. a Tuesday 10:00 start ends Tuesday
        // 23:59:59.999.
        e.setEndTS(new DateTime(start).withMillisOfDay(0).plusDays(1).getMillis() - 1);
        e.setRrule(rrule);
        e.setReminderMinutes(reminderMinutes);
        EventUtils.saveEvent(e, ctx, 0);
        idle();
        // Saving must show the custom success toast with the text 添加成功 in its message view.
        assertTrue(ShadowToast.showedCustomToast("添加成功", R.id.message));
        return e.getId();
    }

    private List<Event> day(DateTime d) {
        final List<Event> out = new ArrayList<>();
        store.loadDayEvents(ctx, d.withMillisOfDay(0).getMillis(), new EventsListener() {
            @Override
            public void onEventsLoaded(ArrayList<Event> events) {
                out.addAll(events);
            }
        });
        idle();
        return out;
    }

    private List<Event> query(long from) {
        final List<Event> out = new ArrayList<>();
        store.queryEvents(ctx, from, new EventsListener() {
            @Override
            public void onEventsLoaded(ArrayList<Event> events) {
                out.addAll(events);
            }
        });
        idle();
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedSeriesComesBackOnItsDaysButNotAnExceptedOne() {
        long id = save("健身", tuesday.getMillis(), "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE", -1);
        // Counting from the Tuesday start as day 0, Wednesday is day 1 and the first Monday is day
        // 6.
        DateTime wed = tuesday.plusDays(1);
        DateTime mon = tuesday.plusDays(6);
        // the start moves on to the first day the rule allows
        assertEquals(wed.getMillis(), store.getEvent(id).getStartTS());
        // Removes the second Monday, day 13.
        store.deleteOccurrence(id, mon.plusWeeks(1).getMillis(), true, null);
        for (int i = 0; i < 21; i++) {
            DateTime d = tuesday.plusDays(i);
            // Over days 0 to 20 the series should appear on Wednesdays 1, 8 and 15 and on Mondays
            // 6 and 20, each loaded copy carrying the series id and that day's start.
            boolean repeats = d.getDayOfWeek() == DateTimeConstants.WEDNESDAY
                    || d.getDayOfWeek() == DateTimeConstants.MONDAY && !d.equals(mon.plusWeeks(1));
            List<Event> events = day(d);
            assertEquals(d.toString(), repeats ? 1 : 0, events.size());
            if (repeats) {
                assertEquals(id, events.get(0).getId());
                assertEquals(d.getMillis(), events.get(0).getStartTS());
            }
        }
        // listed once, at its next occurrence; then past the excepted Monday
        List<Event> all = query(mon.plusDays(1).getMillis());
        assertEquals(1, all.size());
        // Querying from day 7 gives Wednesday, day 8.
        assertEquals(wed.plusWeeks(1).getMillis(), all.get(0).getStartTS());
        all = query(wed.plusWeeks(1).plusHours(1).getMillis());
        // From one hour after day 8 the next date is Monday day 13, which is excepted, so
        // Wednesday day 15 comes back.
        assertEquals(wed.plusWeeks(2).getMillis(), all.get(0).getStartTS());
    }

    @Test
    public void updatesAndDeletesLandInTheStore() {
        final long single = save("开会", tuesday.getMillis(), "", 0);
        long series = save("跑步", tuesday.getMillis(), "FREQ=DAILY;INTERVAL=1", 0);
        // update of a single event
        Event e = store.getEvent(single);
        e.setTitle("改期开会");
        e.setStartTS(tuesday.plusDays(2).getMillis());
        final boolean[] done = {false};
        store.updateEvent(e, true, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                done[0] = true;
                return null;
            }
        });
        idle();
        // updateEvent reports completion through the callback, which must have run once the looper
        // is idle.
        assertEquals(true, done[0]);
        assertEquals("改期开会", store.getEvent(single).getTitle());
        // The moved single event now shares day 2 with the daily series, leaving only the series
        // on day 0.
        assertEquals(2, day(tuesday.plusDays(2)).size());
        assertEquals(1, day(tuesday).size());
        // ids that are not stored events are skipped; a single event is deleted
        store.deleteEvents(new String[]{"-1", "0", "x"}, true);
        // query(0) lists the series once, so 2 means both stored events survived the bogus ids.
        assertEquals(2, query(0).size());
        store.deleteEvents(new String[]{"" + single}, true);
        assertNull(store.getEvent(single));
        // one occurrence of the series
        store.deleteOccurrence(series, tuesday.plusDays(1).withMillisOfDay(0).getMillis(), true, null);
        assertEquals(0, day(tuesday.plusDays(1)).size());
        assertEquals(1, day(tuesday.plusDays(2)).size());
        // this and later: the edit screen ends the rule on the day before the occurrence
        Event s = store.getEvent(series);
        // cut is the last millisecond of day 2, so UNTIL names day 2 and the series keeps day 2
        // but nothing from day 3 on.
        DateTime cut = tuesday.plusDays(3).withMillisOfDay(0).minusMillis(1);
        s.setRrule("FREQ=DAILY;INTERVAL=1;UNTIL=" + cut.toString("yyyyMMdd"));
        s.setEndTS(cut.getMillis());
        store.updateEvent(s, true, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
        idle();
        assertEquals(1, day(tuesday.plusDays(2)).size());
        assertEquals(0, day(tuesday.plusDays(3)).size());
        assertEquals(0, day(tuesday.plusDays(10)).size());
        // the whole series once the cut reaches its start
        store.deleteEvents(new String[]{"" + series}, true);
        assertEquals(0, day(tuesday).size());
        assertEquals(0, query(0).size());
    }

    @Test
    public void scheduledReminderPostsItsNotification() throws Exception {
        // Three hours ahead keeps the reminder time, two and a half hours ahead, in the future.
        long start = new DateTime().plusHours(3).withMillisOfSecond(0).getMillis();
        save("取快递", start, "", 30);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires reminderMinutes before the start: 30 × 60,000 = 1,800,000 ms earlier.
        assertEquals(start - 30 * 60000L, alarm.getTriggerAtMs());
        // Sending the PendingIntent plays the alarm going off; idle then lets the notification be
        // posted.
        alarm.operation.send();
        idle();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("取快递", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
