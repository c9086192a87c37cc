/*
 * Reads the calendar id and the default event type id from a private preferences file. When
 * nothing is stored, both fall back to EventsHelper's constants, which are the ids of the event
 * type row seeded when the database is created.
 */
package com.dalneno.calendar.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calendar settings kept in preferences. The defaults name the event type the store seeds.
 */
public class CalendarConfig {
    private final SharedPreferences prefs;

    public CalendarConfig(Context context) {
        prefs = context.getSharedPreferences("calendar_config", Context.MODE_PRIVATE);
    }

    public int getCalendarId() {
        return prefs.getInt("calendar_id", EventsHelper.DEFAULT_CALENDAR_ID);
    }

    public int getDefaultEventTypeId() {
        return prefs.getInt("default_event_type_id", EventsHelper.DEFAULT_EVENT_TYPE_ID);
    }
}
