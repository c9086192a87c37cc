/*
 * Plain data object for an event or one expanded occurrence, written whole to JSON by EventsHelper
 * and read back from it. copy gives EventsHelper a separate object whose start can change, and
 * addIntervalTime steps a start forward with the same rules RepeatRuleCalculator applies to stored
 * series.
 */
package com.dalneno.calendar.models;

import com.dalneno.calendar.helpers.RepeatRuleCalculator;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;

/**
 * One event, or one occurrence of a repeating event (same id, startTS = the occurrence start).
 * Times are epoch ms. Round-tripped through Gson, so it holds plain fields only.
 */
public class Event implements Cloneable {
    private long id;
    private long parentId;
    private long startTS;
    /**
     * A single event: the end of its day; a series: its repeat end (0 or less = never).
     */
    private long endTS;
    private String title;
    private String description;
    /**
     * -1 no reminder, 0 at the start, else minutes before the start.
     */
    private int reminderMinutes;
    /**
     * Seconds between periods, as set by RepeatRuleCalculator.calculate: 604800 for weekly, 0
     * without repeat.
     */
    private int repeatInterval;
    /**
     * The last allowed start in ms, from calculate; 0 when the rule has no end.
     */
    private long repeatLimit;
    /**
     * For weekly rules a weekday bitmask with bit 0 = Sunday; for monthly and yearly rules the
     * mode 1, 2 or 3; otherwise 0.
     */
    private int repeatRule;
    /**
     * RRULE text from RecurrenceCodec; "" means no repeat.
     */
    private String rrule = "";
    private boolean isAllDay;
    private boolean updateStartTs;
    private long lastUpdated;
    private int eventType;
    private String importId;
    private int offset;
    private boolean dstIncluded;
    private String source;

    /**
     * A field-by-field clone. Every field is a primitive or a String, so changing the copy's start
     * leaves the original alone.
     */
    public Event copy() {
        try {
            return (Event) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Moves startTS on to the next start that original's rule allows.
     */
    public void addIntervalTime(Event original) {
        Recurrence recurrence = RecurrenceCodec.decode(original.rrule);
        if (recurrence != null) {
            // original supplies the rule and the first start; this event's startTS is the current
            // occurrence, for example a copy already moved once.
            startTS = RepeatRuleCalculator.nextOccurrence(recurrence, original.startTS, startTS);
        } else {
            // Without a rule, steps repeatInterval seconds but at least one day, so an interval of
            // 0 adds 86400000 ms.
            startTS += Math.max(original.repeatInterval, 86400) * 1000L;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getStartTS() {
        return startTS;
    }

    public void setStartTS(long startTS) {
        this.startTS = startTS;
    }

    public long getEndTS() {
        return endTS;
    }

    public void setEndTS(long endTS) {
        this.endTS = endTS;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReminderMinutes() {
        return reminderMinutes;
    }

    public void setReminderMinutes(int reminderMinutes) {
        this.reminderMinutes = reminderMinutes;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setRepeatLimit(long repeatLimit) {
        this.repeatLimit = repeatLimit;
    }

    public void setRepeatRule(int repeatRule) {
        this.repeatRule = repeatRule;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public boolean getIsAllDay() {
        return isAllDay;
    }

    public void setIsAllDay(boolean isAllDay) {
        this.isAllDay = isAllDay;
    }

    public void setUpdateStartTs(boolean updateStartTs) {
        this.updateStartTs = updateStartTs;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDstIncluded(boolean dstIncluded) {
        this.dstIncluded = dstIncluded;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
