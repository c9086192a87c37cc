/*
 * Handles the alarm broadcast for one event: it reloads the event by id, shows a high-importance
 * notification with the occurrence start carried in the intent, and sets the alarm again.
 * scheduleReminder looks only for occurrences whose reminder time is still ahead, so calling it
 * now moves on to the next occurrence.
 */
package com.dalneno.calendar.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;

/**
 * Fired by the alarm ContextHelper.scheduleReminder sets: posts the event's notification, then
 * sets the alarm of its next occurrence.
 */
public class ReminderReceiver extends BroadcastReceiver {
    public static final String EXTRA_EVENT_ID = "event_id";
    public static final String EXTRA_START = "event_start";
    private static final String CHANNEL_ID = "event_reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(EXTRA_EVENT_ID, 0);
        Event event = ContextHelper.getEventsHelper(context).getEvent(id);
        if (event == null) {
            // A deleted event gets no notification and no new alarm, which ends its chain of
            // reminders.
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists changes nothing, so this runs on every alarm.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "记事提醒", NotificationManager.IMPORTANCE_HIGH));
        // Shows the occurrence start from the alarm; the stored startTS, which for a series is its
        // first start, is used only when the extra is missing.
        long start = intent.getLongExtra(EXTRA_START, event.getStartTS());
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(event.getTitle())
                .setContentText(DateTimeUtils.formatTime(start, "MM月dd日 HH:mm"))
                .setWhen(start)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // The notification id is the event id, so a later reminder for the same event replaces an
        // earlier notification still showing.
        manager.notify((int) id, builder.build());
        ContextHelper.scheduleReminder(context, event);
    }
}
