/*
 * Reads a decoded Recurrence in two ways. calculate reduces it to the interval, last start and
 * weekday or monthly mode stored on an event. nextOccurrence finds the next allowed start by
 * scanning periods: candidates and addMonthDays list each period's dates through weekday, month,
 * day-of-month, day-of-year and set-position filters, and advance jumps interval periods ahead.
 * calculate uses nextOccurrence itself to turn a COUNT into a date.
 */
package com.dalneno.calendar.helpers;

import android.text.TextUtils;

import com.dalneno.calendar.models.RepeatRule;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Turns an rrule (RecurrenceCodec's format) into the repeat fields of an event, and steps a
 * series from one occurrence to the next.
 */
public class RepeatRuleCalculator {
    /**
     * Seconds per period, indexed by Recurrence.frequency: 0 a day, 1 a week, 2 a 30-day month, 3
     * a 365-day year.
     */
    private static final int[] PERIOD_SECONDS = {86400, 604800, 2592000, 31536000};

    /**
     * null or "" gives (0, 0, 0). The start supplies the weekday when a weekly rule names none, and
     * is the first occurrence when a COUNT is turned into the last start.
     */
    public RepeatRule calculate(String rrule, long startTs) {
        Recurrence r = RecurrenceCodec.decode(rrule);
        if (r == null) {
            return new RepeatRule(0, 0L, 0);
        }
        long limit = 0;
        if (r.end != null && !TextUtils.isEmpty(r.end.endDate)) {
            // The end date is parsed at the start of that day in the default zone, then moved to
            // its last millisecond, so starts on the end day still count.
            limit = DateTime.parse(r.end.endDate, DateTimeFormat.forPattern("yyyy-MM-dd"))
                    .plusDays(1).minusMillis(1).getMillis();
        } else if (r.end != null && r.end.occurrenceCount > 0) {
            limit = startTs;
            // Steps count - 1 times from the first start. COUNT 3 on a daily rule gives start + 2
            // days, and COUNT 1 leaves the start itself.
            for (int i = 1; i < r.end.occurrenceCount; i++) {
                limit = nextOccurrence(r, startTs, limit);
            }
        }
        int rule = 0;
        if (r.frequency == 1) {
            if (isEmpty(r.daysOfTheWeek)) {
                // Bit 0 is Sunday: Joda's Sunday gives 7 % 7 = 0 and Monday gives bit 1, the same
                // bits as the rrule's 1 = Sunday shifted down by one below.
                rule = 1 << (new DateTime(startTs).getDayOfWeek() % 7);
            }
            for (int i = 0; r.daysOfTheWeek != null && i < r.daysOfTheWeek.size(); i++) {
                rule |= 1 << (r.daysOfTheWeek.get(i).dayOfTheWeek - 1);
            }
        } else if (r.frequency >= 2) {
            // 1: same day of the month, 2: by weekday, 3: last day of the month
            rule = !isEmpty(r.daysOfTheWeek) ? 2 : r.daysOfTheMonth != null && r.daysOfTheMonth.contains(-1) ? 3 : 1;
        }
        // Every 2 weeks gives 604800 * 2 = 1209600 seconds; an interval of 0 counts as 1.
        return new RepeatRule(PERIOD_SECONDS[r.frequency] * Math.max(1, r.interval), limit, rule);
    }

    /**
     * The first start after currentTs that the rule allows, counting periods (day, week from
     * Monday, month, year) from the one holding currentTs. firstTs supplies the weekday, day of the
     * month and month when the rule names none; the time of day is currentTs's.
     */
    public static long nextOccurrence(Recurrence r, long firstTs, long currentTs) {
        DateTime first = new DateTime(firstTs);
        DateTime current = new DateTime(currentTs);
        int step = Math.max(1, r.interval);
        LocalDate day = current.toLocalDate();
        // Periods line up with the one holding currentTs, not with firstTs. With interval 2, once
        // the current period has no later date, the search jumps two periods ahead.
        LocalDate period = r.frequency == 1 ? day.withDayOfWeek(1)
                : r.frequency == 2 ? day.withDayOfMonth(1) : r.frequency == 3 ? day.withDayOfYear(1) : day;
        // The TreeSet returns each period's dates in order, so the first one after currentTs is
        // the earliest. Weekly on Monday and Wednesday from a Wednesday 10:00: both dates are
        // passed over, two weeks on are checked at interval 2, and that Monday 10:00 is returned.
        for (int i = 0; i < 1000; i++) {
            for (LocalDate d : candidates(r, first, period)) {
                // The time of day comes from currentTs; because callers step from the first start,
                // every occurrence keeps that start's time.
                long ts = d.toDateTime(current.toLocalTime()).getMillis();
                if (ts > currentTs) {
                    return ts;
                }
            }
            period = advance(r.frequency, period, step);
        }
        // a rule no date can meet: still move on, so callers that step never stall
        return advance(r.frequency, day, step).toDateTime(current.toLocalTime()).getMillis();
    }

    private static LocalDate advance(int frequency, LocalDate d, int step) {
        return frequency == 1 ? d.plusWeeks(step) : frequency == 2 ? d.plusMonths(step)
                : frequency == 3 ? d.plusYears(step) : d.plusDays(step);
    }

    private static TreeSet<LocalDate> candidates(Recurrence r, DateTime first, LocalDate period) {
        TreeSet<LocalDate> days = new TreeSet<>();
        if (r.frequency == 0) {
            // Daily: the period is the day itself, kept when its month is allowed and, if weekdays
            // are named, its weekday too.
            if (monthAllowed(r, period) && (isEmpty(r.daysOfTheWeek) || weekdayAllowed(r, first, period))) {
                days.add(period);
            }
        } else if (r.frequency == 1) {
            for (int i = 0; i < 7; i++) {
                if (weekdayAllowed(r, first, period.plusDays(i))) {
                    days.add(period.plusDays(i));
                }
            }
        } else if (r.frequency == 2) {
            if (monthAllowed(r, period)) {
                addMonthDays(r, first, period, days);
            }
        } else if (!isEmpty(r.daysOfTheYear)) {
            int length = period.dayOfYear().getMaximumValue();
            for (Integer n : r.daysOfTheYear) {
                // Negative numbers count from the end, so -1 is the last day of a 365- or 366-day
                // year; numbers out of range are dropped.
                int d = n > 0 ? n : length + n + 1;
                if (d >= 1 && d <= length) {
                    days.add(period.withDayOfYear(d));
                }
            }
        } else {
            for (int m = 1; m <= 12; m++) {
                // When no months are named, a yearly rule falls in firstTs's month.
                if (isEmpty(r.monthsOfTheYear) ? m == first.getMonthOfYear() : r.monthsOfTheYear.contains(m)) {
                    addMonthDays(r, first, period.withMonthOfYear(m), days);
                }
            }
        }
        return days;
    }

    private static void addMonthDays(Recurrence r, DateTime first, LocalDate month, TreeSet<LocalDate> out) {
        int length = month.dayOfMonth().getMaximumValue();
        TreeSet<LocalDate> days = new TreeSet<>();
        if (!isEmpty(r.daysOfTheMonth)) {
            for (Integer n : r.daysOfTheMonth) {
                // In a 30-day month, -1 gives day 30 and -2 gives day 29; 31 is dropped.
                int d = n > 0 ? n : length + n + 1;
                if (d >= 1 && d <= length) {
                    days.add(month.withDayOfMonth(d));
                }
            }
        } else if (!isEmpty(r.daysOfTheWeek)) {
            for (int d = 1; d <= length; d++) {
                LocalDate day = month.withDayOfMonth(d);
                for (Recurrence.DaysOfTheWeek w : r.daysOfTheWeek) {
                    int n = w.weekNumber;
                    if (toJodaWeekday(w.dayOfTheWeek) == day.getDayOfWeek()
                            && (n == 0 || n == (d - 1) / 7 + 1 || n == -((length - d) / 7 + 1))) {
                        days.add(day);
                    }
                }
            }
        } else if (first.getDayOfMonth() <= length) {
            days.add(month.withDayOfMonth(first.getDayOfMonth()));
        }
        if (isEmpty(r.setPositions)) {
            out.addAll(days);
            return;
        }
        List<LocalDate> list = new ArrayList<>(days);
        for (Integer p : r.setPositions) {
            // Set positions pick from the sorted dates, 1-based, with negative ones counting from
            // the end. With 4 Mondays, 1 is the first and -1 the fourth; positions out of range
            // add nothing.
            int index = p > 0 ? p - 1 : list.size() + p;
            if (index >= 0 && index < list.size()) {
                out.add(list.get(index));
            }
        }
    }

    private static boolean weekdayAllowed(Recurrence r, DateTime first, LocalDate day) {
        if (isEmpty(r.daysOfTheWeek)) {
            return day.getDayOfWeek() == first.getDayOfWeek();
        }
        for (Recurrence.DaysOfTheWeek w : r.daysOfTheWeek) {
            if (toJodaWeekday(w.dayOfTheWeek) == day.getDayOfWeek()) {
                return true;
            }
        }
        return false;
    }

    private static boolean monthAllowed(Recurrence r, LocalDate day) {
        return isEmpty(r.monthsOfTheYear) || r.monthsOfTheYear.contains(day.getMonthOfYear());
    }

    /**
     * 1 = Sunday .. 7 = Saturday to Joda's 1 = Monday .. 7 = Sunday.
     */
    private static int toJodaWeekday(int dayOfTheWeek) {
        // For example, 1 (Sunday) gives 6 % 7 + 1 = 7, 2 (Monday) gives 1, and 7 (Saturday) gives
        // 6.
        return (dayOfTheWeek + 5) % 7 + 1;
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
