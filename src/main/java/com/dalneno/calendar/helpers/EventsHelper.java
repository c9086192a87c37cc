/*
 * Keeps events in SQLite and expands repeating ones into occurrences when they are read. Each
 * write runs RepeatRuleCalculator on the event, stores it as JSON in its events row, then resets
 * its alarm through ContextHelper. Reads parse the JSON back, and addOccurrences walks each series
 * with RepeatRuleCalculator.nextOccurrence, leaving out days listed in exceptions. All instances
 * share one static database helper, and results reach callers through callbacks posted to the main
 * looper.
 */
package com.dalneno.calendar.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.interfaces.EventsListener;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.EventType;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;
import com.dalneno.screenlockcommonlib.support.AppInitializer;
import com.google.gson.Gson;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The event store, on SQLite: table events (one row per event or series, the event itself as
 * JSON), event_types, and exceptions (the days a series skips). Work runs on the calling thread;
 * callbacks are posted to the main thread. The sync flag (mirror to the device calendar) is
 * accepted and not used.
 */
public class EventsHelper {
    public static final int DEFAULT_CALENDAR_ID = 1;
    public static final int DEFAULT_EVENT_TYPE_ID = 1;
    /**
     * Shared by every instance and guarded by the synchronized db(); it is rebuilt when db() is
     * called with another application context.
     */
    private static DbHelper dbHelper;
    private final Gson gson = new Gson();
    private Context context;

    public EventsHelper() {
    }

    public EventsHelper(Context context) {
        // A helper made from an activity keeps the application context instead.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Stores the event (id 0 or less: a new row, whose id is put into the event; else the row of
     * that id) and sets its reminder. The callback gets the id, or -1 on failure.
     */
    public void insertEvent(Event event, boolean sync, final Function1<Long, Unit> callback) {
        // The derived repeat fields are set before toValues runs, so the stored JSON carries them.
        applyRepeatRule(event);
        ContentValues values = toValues(event);
        if (event.getId() > 0) {
            values.put("id", event.getId());
        }
        // With an explicit id, CONFLICT_REPLACE overwrites the existing row. The JSON in values
        // was built before setId below, so for a new event it holds id 0.
        final long id = db(context()).insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            event.setId(id);
            // A reminder is set only after a successful insert, and only after setId, because
            // reminderIntent keys the alarm on the id.
            ContextHelper.scheduleReminder(context(), event);
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.invoke(id);
            }
        });
    }

    public void updateEvent(Event event, boolean sync, final Function0<Unit> callback) {
        applyRepeatRule(event);
        // The row is matched by id; afterwards the reminder is set again from the new start and
        // rrule.
        db(context()).update("events", toValues(event), "id = ?", new String[]{String.valueOf(event.getId())});
        ContextHelper.scheduleReminder(context(), event);
        post(new Runnable() {
            @Override
            public void run() {
                callback.invoke();
            }
        });
    }

    /**
     * Deletes the events and their exceptions and reminders at once. Ids that are not numbers or
     * are 0 or less are skipped.
     */
    public void deleteEvents(String[] ids, boolean sync) {
        SQLiteDatabase db = db(context());
        for (String s : ids) {
            long id;
            try {
                id = Long.parseLong(s);
            } catch (NumberFormatException e) {
                continue;
            }
            if (id <= 0) {
                continue;
            }
            String[] args = {String.valueOf(id)};
            // The row and its exception days are both removed and the alarm is cancelled, so
            // nothing of the event fires after it is deleted.
            db.delete("events", "id = ?", args);
            db.delete("exceptions", "event_id = ?", args);
            ContextHelper.cancelReminder(context(), id);
        }
    }

    /**
     * Makes the series skip the occurrence on the local day of occurrenceTs.
     */
    public void deleteOccurrence(long eventId, long occurrenceTs, boolean sync, final Function0<Unit> callback) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        // Exceptions are whole days in yyyyMMdd form, so any time on that day removes the
        // occurrence.
        values.put("day", day(occurrenceTs));
        db(context()).insert("exceptions", null, values);
        Event event = getEvent(eventId);
        if (event != null) {
            // The reminder is set again after the insert, so if the skipped occurrence held the
            // pending alarm, getNextOccurrence now passes over it.
            ContextHelper.scheduleReminder(context(), event);
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.invoke();
                }
            });
        }
    }

    /**
     * The stored event (for a series, its first start), or null.
     */
    public Event getEvent(long id) {
        List<Event> events = read(db(context()), "id = ?", new String[]{String.valueOf(id)});
        return events.isEmpty() ? null : events.get(0);
    }

    public EventType getEventTypeByCalendarId(int calendarId) {
        // Ordered by id, so when several types share a calendar the lowest id is returned; null
        // when there is none.
        Cursor cursor = db(context()).query("event_types", new String[]{"id"}, "calendar_id = ?",
                new String[]{String.valueOf(calendarId)}, null, null, "id");
        try {
            return cursor.moveToFirst() ? new EventType(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every stored event once: a single event if it starts at or after fromTs, a series at its
     * first occurrence from fromTs on (left out when none is left). Sorted by start.
     */
    public void queryEvents(Context ctx, long fromTs, final EventsListener listener) {
        SQLiteDatabase db = db(ctx);
        ArrayList<Event> list = new ArrayList<>();
        for (Event event : read(db, null, null)) {
            addOccurrences(db, event, fromTs, Long.MAX_VALUE, true, list);
        }
        deliver(list, listener);
    }

    /**
     * Every occurrence starting in [fromTs, toTs], sorted by start: a series gives one copy per
     * occurrence, with the series id and startTS = the occurrence start.
     */
    public void loadEvents(Context ctx, long fromTs, long toTs, final EventsListener listener) {
        SQLiteDatabase db = db(ctx);
        ArrayList<Event> list = new ArrayList<>();
        for (Event event : read(db, null, null)) {
            addOccurrences(db, event, fromTs, toTs, false, list);
        }
        deliver(list, listener);
    }

    public void loadDayEvents(Context ctx, long dayStartTs, EventsListener listener) {
        // The end is the next day's start minus 1 ms, because addOccurrences treats toTs as
        // inclusive.
        loadEvents(ctx, dayStartTs, new DateTime(dayStartTs).plusDays(1).getMillis() - 1, listener);
    }

    /**
     * The start of the event's first occurrence at or after fromTs, or 0 when there is none.
     */
    public long getNextOccurrence(Event event, long fromTs) {
        ArrayList<Event> list = new ArrayList<>();
        // Expands the event as passed, not the stored row, but reads exception days by its id.
        // ContextHelper.scheduleReminder calls this with now + reminder lead + 1.
        addOccurrences(db(context()), event, fromTs, Long.MAX_VALUE, true, list);
        return list.isEmpty() ? 0 : list.get(0).getStartTS();
    }

    /**
     * Appends a copy of event for each occurrence in [fromTs, toTs] that is not on a skipped day,
     * stopping after the first when firstOnly is set. A single event is tested once at its
     * startTS. A series is stepped from its first start, and toTs is lowered to the rule's last
     * allowed start when the rule ends.
     */
    private void addOccurrences(SQLiteDatabase db, Event event, long fromTs, long toTs, boolean firstOnly, List<Event> out) {
        Set<Integer> skipped = new HashSet<>();
        Cursor cursor = db.query("exceptions", new String[]{"day"}, "event_id = ?",
                new String[]{String.valueOf(event.getId())}, null, null, null);
        while (cursor.moveToNext()) {
            skipped.add(cursor.getInt(0));
        }
        cursor.close();
        Recurrence recurrence = RecurrenceCodec.decode(event.getRrule());
        // Recomputed from the rrule and start on every call; for example COUNT 3 gives the third
        // start, and the loop stops there.
        long limit = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS()).getRepeatLimit();
        if (recurrence != null && limit > 0) {
            toTs = Math.min(toTs, limit);
        }
        // Stepping has to begin at the first start rather than fromTs, because occurrences can
        // only be found by stepping; those before fromTs are walked over but not added.
        for (long ts = event.getStartTS(); ts <= toTs;
             ts = RepeatRuleCalculator.nextOccurrence(recurrence, event.getStartTS(), ts)) {
            if (ts >= fromTs && !skipped.contains(day(ts))) {
                Event occurrence = event.copy();
                occurrence.setStartTS(ts);
                out.add(occurrence);
                if (firstOnly) {
                    return;
                }
            }
            // Without a rule there is a single occurrence, so the loop ends after testing startTS,
            // and nextOccurrence never receives a null rule.
            if (recurrence == null) {
                return;
            }
        }
    }

    private void applyRepeatRule(Event event) {
        RepeatRule rule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(rule.getRepeatInterval());
        event.setRepeatLimit(rule.getRepeatLimit());
        event.setRepeatRule(rule.getRepeatRule());
    }

    /**
     * The plain columns sit beside the full JSON; read() uses only id and data.
     */
    private ContentValues toValues(Event event) {
        ContentValues values = new ContentValues();
        values.put("start_ts", event.getStartTS());
        values.put("end_ts", event.getEndTS());
        values.put("rrule", event.getRrule());
        values.put("source", event.getSource());
        values.put("data", gson.toJson(event));
        return values;
    }

    private List<Event> read(SQLiteDatabase db, String selection, String[] args) {
        List<Event> events = new ArrayList<>();
        Cursor cursor = db.query("events", new String[]{"id", "data"}, selection, args, null, null, "start_ts");
        while (cursor.moveToNext()) {
            Event event = gson.fromJson(cursor.getString(1), Event.class);
            // The id column wins over the JSON id, which is 0 in rows that insertEvent wrote for
            // new events.
            event.setId(cursor.getLong(0));
            events.add(event);
        }
        cursor.close();
        return events;
    }

    private void deliver(final ArrayList<Event> list, final EventsListener listener) {
        // Occurrences of all events are sorted together; the sort is stable, so ties keep read
        // order, which is by stored start.
        Collections.sort(list, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(a.getStartTS(), b.getStartTS());
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                listener.onEventsLoaded(list);
            }
        });
    }

    private static int day(long ts) {
        // Turns the timestamp into its yyyyMMdd digits as one int, the key kept in exceptions.day.
        return Integer.parseInt(DateTimeUtils.formatTime(ts, "yyyyMMdd"));
    }

    private static void post(Runnable runnable) {
        // Callbacks always run on the main thread; when the caller is itself on the main thread,
        // they run after the calling method returns.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private Context context() {
        // Instances built with the no-argument constructor use AppInitializer.appContext.
        return context != null ? context : AppInitializer.appContext;
    }

    private static synchronized SQLiteDatabase db(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Contexts are compared by reference; a different application context gets a new helper.
        if (dbHelper == null || dbHelper.context != app) {
            dbHelper = new DbHelper(app);
        }
        // The first getWritableDatabase call creates the tables through onCreate.
        return dbHelper.getWritableDatabase();
    }

    private static class DbHelper extends SQLiteOpenHelper {
        final Context context;

        DbHelper(Context context) {
            super(context, "events.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, start_ts INTEGER, end_ts INTEGER,"
                    + " rrule TEXT, source TEXT, data TEXT)");
            db.execSQL("CREATE TABLE event_types (id INTEGER PRIMARY KEY, title TEXT, calendar_id INTEGER)");
            // One row per skipped day, with no key, so the same day can be stored twice; this does
            // no harm because the days are collected into a set.
            db.execSQL("CREATE TABLE exceptions (event_id INTEGER, day INTEGER)");
            ContentValues type = new ContentValues();
            type.put("id", DEFAULT_EVENT_TYPE_ID);
            type.put("title", "记事");
            type.put("calendar_id", DEFAULT_CALENDAR_ID);
            // Seeds the default event type with the ids CalendarConfig falls back to, so
            // getEventTypeByCalendarId(DEFAULT_CALENDAR_ID) finds it on a fresh database.
            db.insert("event_types", null, type);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
