/*
 * Translates between the Recurrence entity and RRULE strings in both directions, and builds a
 * display label from a Recurrence. encode writes the entity fields in a fixed key order, while
 * decode accepts keys in any order and case and ignores keys it does not know. The fixed lists
 * below are the lookup tables for both directions, indexed by the entity's frequency number and by
 * weekday minus one.
 */
package com.dalneno.convenientcalerdar.calendar.recurrence;

import android.text.TextUtils;

import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts a {@link Recurrence} to and from RFC 5545 RRULE text (the form the event store keeps)
 * and to the label the screens show. Frequency 0..3 = daily, weekly, monthly, yearly; weekdays
 * 1..7 = Sunday..Saturday.
 */
public class RecurrenceCodec {
    /**
     * Indexed by frequency, so describe can put the unit straight after the optional interval
     * number.
     */
    public static final List<String> frequencyLabels = Arrays.asList("天", "周", "月", "年");
    public static final List<String> weekDayNames = Arrays.asList("周日", "周一", "周二", "周三", "周四", "周五", "周六");
    /**
     * The order of FREQS and DAYS must match frequency 0..3 and weekday minus one. encode reads
     * them with get and decode recovers the number with indexOf, so reordering either list changes
     * what stored rules mean.
     */
    private static final List<String> FREQS = Arrays.asList("DAILY", "WEEKLY", "MONTHLY", "YEARLY");
    private static final List<String> DAYS = Arrays.asList("SU", "MO", "TU", "WE", "TH", "FR", "SA");

    /**
     * "" for no repetition (null or frequency outside 0..3), otherwise e.g.
     * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20250630".
     */
    public static String encode(Recurrence r) {
        if (r == null || r.frequency < 0 || r.frequency > 3) {
            return "";
        }
        StringBuilder sb = new StringBuilder("FREQ=").append(FREQS.get(r.frequency));
        // An interval of zero or less is written as 1, so every encoded rule carries an INTERVAL.
        sb.append(";INTERVAL=").append(Math.max(1, r.interval));
        if (r.daysOfTheWeek != null && !r.daysOfTheWeek.isEmpty()) {
            List<String> days = new ArrayList<>();
            for (Recurrence.DaysOfTheWeek d : r.daysOfTheWeek) {
                // A nonzero weekNumber goes before the two-letter code: weekNumber -1 with
                // dayOfTheWeek 2 gives -1MO, and weekNumber 0 with day 1 gives SU. A day outside
                // 1..7 makes DAYS.get throw.
                days.add((d.weekNumber != 0 ? String.valueOf(d.weekNumber) : "") + DAYS.get(d.dayOfTheWeek - 1));
            }
            sb.append(";BYDAY=").append(TextUtils.join(",", days));
        }
        appendList(sb, "BYMONTHDAY", r.daysOfTheMonth);
        appendList(sb, "BYMONTH", r.monthsOfTheYear);
        appendList(sb, "BYYEARDAY", r.daysOfTheYear);
        appendList(sb, "BYWEEKNO", r.weeksOfTheYear);
        appendList(sb, "BYSETPOS", r.setPositions);
        if (r.end != null) {
            // An empty endDate, or one that parses to time 0, counts as no end date. UNTIL takes
            // precedence, and COUNT is written only without it, so at most one of the two appears.
            long until = TextUtils.isEmpty(r.end.endDate) ? 0 : DateTimeUtils.parseTime(r.end.endDate, "yy-MM-dd");
            if (until != 0) {
                sb.append(";UNTIL=").append(DateTimeUtils.formatTime(until, "yyyyMMdd"));
            } else if (r.end.occurrenceCount > 0) {
                sb.append(";COUNT=").append(r.end.occurrenceCount);
            }
        }
        return sb.toString();
    }

    /**
     * The inverse of {@link #encode}: null for "" or null or an unknown frequency.
     */
    public static Recurrence decode(String rrule) {
        if (TextUtils.isEmpty(rrule)) {
            return null;
        }
        Recurrence r = new Recurrence();
        // -1 marks a missing FREQ. It is still -1 after the loop when no FREQ part was found or
        // its value is unknown (indexOf gives -1), and then the whole rule is rejected at the end.
        r.frequency = -1;
        r.interval = 1;
        // A leading RRULE: prefix is dropped. Parts without '=' are skipped, keys match
        // case-insensitively, and a repeated key overwrites the earlier value.
        for (String part : rrule.replaceFirst("^RRULE:", "").split(";")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = part.substring(0, eq).trim().toUpperCase();
            String value = part.substring(eq + 1).trim();
            switch (key) {
                case "FREQ":
                    r.frequency = FREQS.indexOf(value.toUpperCase());
                    break;
                case "INTERVAL":
                    // A non-numeric value throws NumberFormatException out of decode; values below
                    // 1 become 1, as in encode.
                    r.interval = Math.max(1, Integer.parseInt(value));
                    break;
                case "BYDAY":
                    r.daysOfTheWeek = new ArrayList<>();
                    for (String s : value.split(",")) {
                        s = s.trim().toUpperCase();
                        Recurrence.DaysOfTheWeek d = new Recurrence.DaysOfTheWeek();
                        // The last two characters name the day and the rest is the week number.
                        // -1MO gives day 2 and week -1; +2TU loses its plus sign and gives day 3
                        // and week 2; FR alone gives day 6 and week 0.
                        d.dayOfTheWeek = DAYS.indexOf(s.substring(s.length() - 2)) + 1;
                        String n = s.substring(0, s.length() - 2).replace("+", "");
                        d.weekNumber = n.isEmpty() ? 0 : Integer.parseInt(n);
                        r.daysOfTheWeek.add(d);
                    }
                    break;
                case "BYMONTHDAY":
                    r.daysOfTheMonth = parseList(value);
                    break;
                case "BYMONTH":
                    r.monthsOfTheYear = parseList(value);
                    break;
                case "BYYEARDAY":
                    r.daysOfTheYear = parseList(value);
                    break;
                case "BYWEEKNO":
                    r.weeksOfTheYear = parseList(value);
                    break;
                case "BYSETPOS":
                    r.setPositions = parseList(value);
                    break;
                case "UNTIL":
                    if (r.end == null) {
                        r.end = new Recurrence.End();
                    }
                    // The first eight characters, yyyyMMdd, become yyyy-MM-dd; anything after
                    // them, such as a time part, is dropped.
                    r.end.endDate = value.substring(0, 4) + "-" + value.substring(4, 6) + "-" + value.substring(6, 8);
                    break;
                case "COUNT":
                    if (r.end == null) {
                        r.end = new Recurrence.End();
                    }
                    // UNTIL and COUNT can both be set here, but encode writes back only one of
                    // them.
                    r.end.occurrenceCount = Integer.parseInt(value);
                    break;
                default:
                    break;
            }
        }
        return r.frequency < 0 ? null : r;
    }

    /**
     * The label shown for a rule: "永不", "每天", "每2周的周一、周三", "每月15日", "每年3月、5月".
     */
    public static String describe(Recurrence r) {
        if (r == null || r.frequency < 0 || r.frequency > 3) {
            return "永不";
        }
        StringBuilder sb = new StringBuilder("每");
        // Interval 1 is left out, so the label reads 每天 rather than 每1天.
        if (r.interval > 1) {
            sb.append(r.interval);
        }
        sb.append(frequencyLabels.get(r.frequency));
        List<String> parts = new ArrayList<>();
        if (r.monthsOfTheYear != null && !r.monthsOfTheYear.isEmpty()) {
            for (Integer m : r.monthsOfTheYear) {
                parts.add(m + "月");
            }
            sb.append(TextUtils.join("、", parts));
            // Cleared so the month strings are not joined again into the day list below.
            parts.clear();
        }
        // Days of the month take precedence, and weekdays are shown only when no days of the month
        // are set. Monthly with days 15 and -1 gives 每月15日、倒数第1天.
        if (r.daysOfTheMonth != null && !r.daysOfTheMonth.isEmpty()) {
            for (Integer d : r.daysOfTheMonth) {
                parts.add(d > 0 ? d + "日" : "倒数第" + (-d) + "天");
            }
            sb.append(TextUtils.join("、", parts));
        } else if (r.daysOfTheWeek != null && !r.daysOfTheWeek.isEmpty()) {
            for (Recurrence.DaysOfTheWeek d : r.daysOfTheWeek) {
                // weekNumber 2 gives 第2个, -1 gives 最后一个, -3 gives 倒数第3个, and 0 adds nothing before
                // the weekday name.
                String n = d.weekNumber > 0 ? "第" + d.weekNumber + "个"
                        : d.weekNumber == -1 ? "最后一个" : d.weekNumber < 0 ? "倒数第" + (-d.weekNumber) + "个" : "";
                parts.add(n + weekDayNames.get(d.dayOfTheWeek - 1));
            }
            sb.append("的").append(TextUtils.join("、", parts));
        }
        return sb.toString();
    }

    /**
     * Writes nothing for a null or empty list; [1, 15] under BYMONTHDAY gives ;BYMONTHDAY=1,15.
     */
    private static void appendList(StringBuilder sb, String key, List<Integer> list) {
        if (list != null && !list.isEmpty()) {
            sb.append(';').append(key).append('=').append(TextUtils.join(",", list));
        }
    }

    /**
     * Entries are trimmed before parsing, so "1, 15" works, but an empty or non-numeric entry
     * throws NumberFormatException.
     */
    private static List<Integer> parseList(String value) {
        List<Integer> list = new ArrayList<>();
        for (String s : value.split(",")) {
            list.add(Integer.parseInt(s.trim()));
        }
        return list;
    }
}
