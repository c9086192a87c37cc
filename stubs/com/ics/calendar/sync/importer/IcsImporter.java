// Stand-in for the ICS calendar importer library (com.ics.calendar.sync.importer), which can't be had.
// It downloads an ICS file, reads its VEVENTs by hand and stores them in the app's event store.
package com.ics.calendar.sync.importer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import com.dalneno.convenientcalerdar.util.EventUtils;
import com.dalneno.convenientcalerdar.util.UrlUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISOPeriodFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class IcsImporter {


    /**
     * Downloads the ICS file at url on a worker thread and stores each of its VEVENTs through
     * EventsHelper, tagged with the source "ICS-" + key. cb receives IMPORT_OK on the main thread
     * when every event was stored, IMPORT_FAIL otherwise (download error, no event, store error).
     */
    public static void importEvents(Context context, final String url, final String key,
                                     final Function1<IMPORT_RESULT, Unit> cb) {
        final Context ctx = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Event> events = null;
                try {
                    String address = url;
                    if (address.startsWith("webcal://")) {
                        address = "http://" + address.substring("webcal://".length());
                    }
                    events = parse(download(UrlUtils.toServer(ctx, address)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final List<Event> parsed = events;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (parsed == null || parsed.isEmpty()) {
                            cb.invoke(IMPORT_RESULT.IMPORT_FAIL);
                        } else {
                            store(ctx, parsed, key, cb);
                        }
                    }
                });
            }
        }, "ics-import").start();
    }

    /**
     * Runs on the main thread, as the app's own saves do. Answers once the last insert reported.
     */
    private static void store(Context ctx, final List<Event> events, String key, final Function1<IMPORT_RESULT, Unit> cb) {
        EventsHelper eventsHelper;
        int typeId;
        try {
            eventsHelper = ContextHelper.getEventsHelper(ctx);
            CalendarConfig config = ContextHelper.getConfig(ctx);
            EventType type = eventsHelper.getEventTypeByCalendarId(config.getCalendarId());
            typeId = type != null ? type.getId() : config.getDefaultEventTypeId();
        } catch (RuntimeException e) {
            e.printStackTrace();
            cb.invoke(IMPORT_RESULT.IMPORT_FAIL);
            return;
        }
        final int[] pending = {events.size()};
        final int[] stored = {0};
        for (Event event : events) {
            event.setEventType(typeId);
            event.setSource("ICS-" + key);
            event.setOffset(ContextHelper.getCurrentOffset(ctx));
            event.setDstIncluded(TimeZone.getDefault().inDaylightTime(new Date()));
            event.setLastUpdated(System.currentTimeMillis());
            eventsHelper.insertEvent(event, true, new Function1<Long, Unit>() {
                @Override
                public Unit invoke(Long newEventId) {
                    if (newEventId != null && newEventId > 0) {
                        stored[0]++;
                    }
                    pending[0]--;
                    if (pending[0] == 0) {
                        if (stored[0] > 0) {
                            EventManager.getInstance().setEventChanged(true);
                        }
                        cb.invoke(stored[0] == events.size() ? IMPORT_RESULT.IMPORT_OK : IMPORT_RESULT.IMPORT_FAIL);
                    }
                    return Unit.INSTANCE;
                }
            });
        }
    }

    private static String download(String address) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + address);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reads every VEVENT of an ICS text. An event that can't be read is skipped.
     */
    static List<Event> parse(String text) {
        // Unfold: a line that starts with a space or tab continues the previous one.
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n")) {
            if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else if (line.length() > 0) {
                lines.add(line);
            }
        }
        List<Event> events = new ArrayList<>();
        Map<String, Property> props = null;
        Property trigger = null;
        boolean inAlarm = false;
        for (String line : lines) {
            Property p = Property.of(line);
            if (p == null) {
                continue;
            }
            if ("BEGIN".equals(p.name)) {
                if ("VEVENT".equalsIgnoreCase(p.value.trim())) {
                    props = new HashMap<>();
                    trigger = null;
                    inAlarm = false;
                } else if ("VALARM".equalsIgnoreCase(p.value.trim())) {
                    inAlarm = true;
                }
            } else if ("END".equals(p.name)) {
                if ("VALARM".equalsIgnoreCase(p.value.trim())) {
                    inAlarm = false;
                } else if ("VEVENT".equalsIgnoreCase(p.value.trim()) && props != null) {
                    try {
                        Event event = toEvent(props, trigger);
                        if (event != null) {
                            events.add(event);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    props = null;
                }
            } else if (props != null) {
                if (inAlarm) {
                    // The first alarm of an event gives its reminder.
                    if ("TRIGGER".equals(p.name) && trigger == null) {
                        trigger = p;
                    }
                } else if (!props.containsKey(p.name)) {
                    props.put(p.name, p);
                }
            }
        }
        return events;
    }

    private static Event toEvent(Map<String, Property> props, Property trigger) {
        Property dtStart = props.get("DTSTART");
        if (dtStart == null) {
            return null;
        }
        boolean allDay = isDate(dtStart);
        long start = parseTime(dtStart.value, dtStart.params.get("TZID"));
        Property dtEnd = props.get("DTEND");
        long end = dtEnd != null ? parseTime(dtEnd.value, dtEnd.params.get("TZID")) : start;
        if (allDay) {
            // DTEND of an all-day event is the next day; the event ends on the last millisecond
            // of its last day.
            if (end <= start) {
                end = new DateTime(start).plusDays(1).getMillis();
            }
            end = end - 1;
        }

        Event event = new Event();
        event.setId(0L);
        event.setUpdateStartTs(true);
        event.setTitle(text(props.get("SUMMARY")));
        event.setDescription(text(props.get("DESCRIPTION")));
        event.setIsAllDay(allDay);
        event.setStartTS(start);
        event.setEndTS(Math.max(end, start));
        Property uid = props.get("UID");
        event.setImportId(uid != null && uid.value.trim().length() > 0 ? uid.value.trim() : EventUtils.generateImportId());

        Property rruleProp = props.get("RRULE");
        Recurrence recurrence = rruleProp != null ? RecurrenceCodec.decode(rruleProp.value) : null;
        event.setRrule(RecurrenceCodec.encode(recurrence));
        RepeatRule repeatRule = new RepeatRuleCalculator().calculate(event.getRrule(), event.getStartTS());
        event.setRepeatInterval(repeatRule.getRepeatInterval());
        event.setRepeatLimit(repeatRule.getRepeatLimit());
        event.setRepeatRule(repeatRule.getRepeatRule());
        if (recurrence != null) {
            // For a series the end is the repeat end: the last millisecond of the UNTIL day, or
            // none.
            long repeatEnd = 0L;
            if (recurrence.end != null && recurrence.end.endDate != null) {
                repeatEnd = LocalDate.parse(recurrence.end.endDate).plusDays(1).toDateTimeAtStartOfDay().getMillis() - 1;
            }
            event.setEndTS(repeatEnd);
        }

        event.setReminderMinutes(trigger != null ? reminderMinutes(trigger, start) : -1);
        return event;
    }

    private static boolean isDate(Property p) {
        return "DATE".equalsIgnoreCase(p.params.get("VALUE")) || p.value.trim().length() == 8;
    }

    /**
     * DATE values are local midnight; a trailing Z is UTC; otherwise TZID, else the local zone.
     */
    private static long parseTime(String value, String tzid) {
        String v = value.trim();
        if (v.length() == 8) {
            return DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(v).toDateTimeAtStartOfDay().getMillis();
        }
        DateTimeZone zone = DateTimeZone.getDefault();
        if (v.endsWith("Z")) {
            zone = DateTimeZone.UTC;
            v = v.substring(0, v.length() - 1);
        } else if (tzid != null) {
            try {
                zone = DateTimeZone.forID(tzid);
            } catch (IllegalArgumentException e) {
                // unknown zone names fall back to the local zone
            }
        }
        return DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss").withZone(zone).parseMillis(v);
    }

    /**
     * Minutes before the start; a trigger at or after the start gives 0 (at start).
     */
    private static int reminderMinutes(Property trigger, long start) {
        String v = trigger.value.trim();
        if ("DATE-TIME".equalsIgnoreCase(trigger.params.get("VALUE"))) {
            return (int) Math.max(0L, (start - parseTime(v, null)) / 60000L);
        }
        boolean before = v.startsWith("-");
        if (v.startsWith("-") || v.startsWith("+")) {
            v = v.substring(1);
        }
        int minutes = ISOPeriodFormat.standard().parsePeriod(v).toStandardMinutes().getMinutes();
        return before ? minutes : 0;
    }

    /**
     * TEXT value with its escapes (\n, \, \; \\) undone.
     */
    private static String text(Property p) {
        if (p == null) {
            return "";
        }
        String v = p.value;
        StringBuilder sb = new StringBuilder(v.length());
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if (c == '\\' && i + 1 < v.length()) {
                char next = v.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /**
     * One content line: NAME;PARAM=value:VALUE.
     */
    private static class Property {
        String name;
        String value;
        Map<String, String> params = new HashMap<>();

        static Property of(String line) {
            int colon = -1;
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ':' && !quoted) {
                    colon = i;
                    break;
                }
            }
            if (colon < 0) {
                return null;
            }
            Property p = new Property();
            String[] head = line.substring(0, colon).split(";");
            p.name = head[0].trim().toUpperCase(Locale.US);
            for (int i = 1; i < head.length; i++) {
                int eq = head[i].indexOf('=');
                if (eq > 0) {
                    p.params.put(head[i].substring(0, eq).trim().toUpperCase(Locale.US), head[i].substring(eq + 1).replace("\"", ""));
                }
            }
            p.value = line.substring(colon + 1);
            return p;
        }
    }
}
