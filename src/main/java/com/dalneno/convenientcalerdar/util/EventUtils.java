/*
 * Helpers for saving calendar events. saveEvent derives the repeat fields from the event's rrule
 * with RepeatRuleCalculator and then calls advanceRecurringStart to place a recurring start. It
 * sets the event type, a fresh import id, the time offset, the DST flag and the source. It deletes
 * the old row when the source changed and inserts the event. The insert callback schedules a
 * reminder for one-off future events, shows a toast, logs analytics, sets the activity result and
 * finishes the activity.
 */
package com.dalneno.convenientcalerdar.util;

import kotlin.Unit;

import android.app.Activity;
import android.content.Context;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.helpers.CalendarConfig;
import com.dalneno.calendar.helpers.EventsHelper;
import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.calendar.models.Event;
import com.dalneno.calendar.models.EventType;
import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.calendar.EventManager;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.support.ToastUtil;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * @descrip 日历事件操作辅助工具
 */
public class EventUtils {

    /**
     * 产生一个绝对唯一的编号
     *
     * @return UUID-时间戳
     */
    public static String generateImportId() {
        // 32 hex characters from a random UUID without dashes, then "-" and the current
        // milliseconds.
        return UUID.randomUUID().toString().replace("-", "") + "-" + System.currentTimeMillis();
    }

    /**
     * Works on a copy: it steps the copy back by one recurrence period, then applies
     * addIntervalTime at least once, until the copy's start is no longer before the original
     * start. That start then replaces the event's start.
     */
    public static void advanceRecurringStart(Event callingEvent) {
        if (callingEvent.getRepeatInterval() <= 0) {
            return;     //非重复事件
        }

        long sourceStartTs = callingEvent.getStartTS();    //源开始时间
        // The copy is stepped without touching the caller's event until the final value is known.
        Event copy = callingEvent.copy();   //复制源，以便获取重复事件之间的时间间隔
        org.joda.time.DateTime startJodaTime = new org.joda.time.DateTime(copy.getStartTS());   //初始开始时间
        Recurrence recurrence = RecurrenceCodec.decode(callingEvent.getRrule());

        switch (recurrence.frequency) {
            case 0:  //每天，按天累加
                // Daily with interval 3 moves a start on day 10 back to day 7.
                startJodaTime = startJodaTime.minusDays(recurrence.interval);
                break;
            case 1: //每周，按天累加（interval按周）
                startJodaTime = startJodaTime.minusDays(7 * recurrence.interval);
                break;
            case 2:    //每月，按月累加
                startJodaTime = startJodaTime.minusMonths(recurrence.interval);
                break;
            case 3: //每年，按年累加
                startJodaTime = startJodaTime.minusYears(recurrence.interval);
                break;
            // Other frequencies get no step back, but the loop below still calls addIntervalTime
            // at least once.
            default:
                break;
        }
        copy.setStartTS(startJodaTime.getMillis());

        // A do-while, so the interval is applied at least once even when the stepped-back start is
        // already not before the original.
        do {
            copy.addIntervalTime(callingEvent);
        } while (sourceStartTs - copy.getStartTS() > 0);
        callingEvent.setStartTS(copy.getStartTS());
    }

    /**
     * 新增日历
     *
     * @param from 来自界面的日历实体
     * @param ctx  上下文
     * @param eventId 日历来源统计事件id
     */
    public static void saveEvent(final Event from, final Context ctx, final int eventId) {
        String oldSource = from.getSource();
        String newImportId = generateImportId();
        EventsHelper eventsHelper = ContextHelper.getEventsHelper(ctx);
        CalendarConfig config = ContextHelper.getConfig(ctx);
        EventType type = eventsHelper.getEventTypeByCalendarId(config.getCalendarId());
        // Falls back to the configured default type when the calendar has no event type of its
        // own.
        int eventTypeId = config.getDefaultEventTypeId();
        if (type != null) {
            eventTypeId = type.getId();
        }
        String source = "CALENDAR-" + config.getCalendarId();

        RepeatRuleCalculator calculator = new RepeatRuleCalculator();
        // The repeat fields must be set before advanceRecurringStart, which returns early when
        // getRepeatInterval is 0 or less.
        RepeatRule repeatRule = calculator.calculate(from.getRrule(), from.getStartTS());
        from.setRepeatInterval(repeatRule.getRepeatInterval());
        from.setRepeatLimit(repeatRule.getRepeatLimit());
        from.setRepeatRule(repeatRule.getRepeatRule());
        advanceRecurringStart(from);

        from.setEventType(eventTypeId);
        from.setImportId(newImportId);
        from.setOffset(ContextHelper.getCurrentOffset(ctx));
        from.setDstIncluded(TimeZone.getDefault().inDaylightTime(new Date()));
        from.setSource(source);
        // An existing event (id not 0) coming from another source has its old row deleted, and its
        // id reset to 0 so the insert creates a new row.
        if (from.getId() != 0 && !source.equals(oldSource)) {
            eventsHelper.deleteEvents(new String[]{"" + from.getId()}, true);
            from.setId(0L);
        }
        eventsHelper.insertEvent(from, true, new kotlin.jvm.functions.Function1<Long, Unit>() {

            @Override
            public Unit invoke(Long newEventId) {
                Activity activity = null;
                if (ctx instanceof Activity) {
                    activity = (Activity) ctx;
                }
                // A reminder is scheduled here only for one-off events that end in the future and
                // have a positive reminder time.
                if (org.joda.time.DateTime.now().isBefore(from.getEndTS()) && from.getRepeatInterval() == 0
                        && from.getReminderMinutes() > 0) {
                    ContextHelper.scheduleReminder(ctx, from);
                }

                // A positive new id means the insert succeeded.
                if (newEventId > 0) {
                    ToastUtil.showShort(ctx, "添加成功");
                    if (eventId > 0) {
                        CalendarAnalytics.logEvent(ctx, eventId);
                    }
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    EventManager.getInstance().setEventChanged(true);
                } else {
                    ToastUtil.showShort(ctx, "添加失败");
                }
                // The activity closes whether or not the insert succeeded.
                if (activity != null) {
                    activity.finish();
                }
                // Function1 must return a Unit, and null is returned for it from Java.
                return null;
            }
        });
    }
}
