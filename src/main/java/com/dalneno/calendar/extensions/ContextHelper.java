/*
 * Connects an Android context to the calendar: it hands out fresh EventsHelper and CalendarConfig
 * objects, reports the local UTC offset, and sets or clears one wake-up alarm per event.
 * scheduleReminder asks EventsHelper for the next occurrence whose reminder time is still ahead
 * and points a broadcast at ReminderReceiver. ReminderReceiver calls scheduleReminder again, so a
 * series always has its next alarm set.
 */
package com.dalneno.calendar.extensions;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalneno.calendar.helpers.CalendarConfig;
import com.dalneno.calendar.helpers.EventsHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.receivers.ReminderReceiver;

import java.util.TimeZone;

/**
 * Context extensions of the calendar: the event store, its config and the reminder alarms.
 */
public class ContextHelper {

    public static EventsHelper getEventsHelper(Context context) {
        return new EventsHelper(context);
    }

    public static CalendarConfig getConfig(Context context) {
        return new CalendarConfig(context);
    }

    /**
     * The current offset from UTC, in seconds.
     */
    public static int getCurrentOffset(Context context) {
        // getOffset includes any daylight saving now in effect; a zone 8 hours ahead gives
        // 28800000 ms, so 28800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Sets the event's alarm at the start of its next occurrence (not yet reminded) minus its
     * reminder minutes; cancels it when the event has no reminder or no such occurrence.
     */
    public static void scheduleReminder(Context context, Event event) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long before = event.getReminderMinutes() * 60000L;
        // Searching from now + before + 1 ms finds the first occurrence whose alarm time is still
        // ahead; with 15 minutes, an occurrence starting 10 minutes from now is passed over.
        // Negative minutes mean no reminder, so start is 0 and the alarm is cancelled.
        long start = event.getReminderMinutes() < 0 ? 0
                : getEventsHelper(context).getNextOccurrence(event, System.currentTimeMillis() + before + 1);
        PendingIntent pendingIntent = reminderIntent(context, event.getId(), start);
        if (start <= 0) {
            alarmManager.cancel(pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, start - before, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, start - before, pendingIntent);
        }
    }

    public static void cancelReminder(Context context, long eventId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(reminderIntent(context, eventId, 0));
    }

    private static PendingIntent reminderIntent(Context context, long eventId, long start) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra(ReminderReceiver.EXTRA_EVENT_ID, eventId);
        intent.putExtra(ReminderReceiver.EXTRA_START, start);
        // The request code is the event id cut to int, and FLAG_UPDATE_CURRENT replaces the
        // extras, so each event owns one alarm and scheduling again replaces it. cancelReminder's
        // intent with start 0 still matches it, because extras are ignored when pending intents
        // are compared.
        return PendingIntent.getBroadcast(context, (int) eventId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
