/*
 * Immutable result of RepeatRuleCalculator.calculate. EventsHelper copies its three values onto an
 * event before saving and uses the limit to stop expanding a series; a daily rule with interval 3
 * gives 259200 seconds.
 */
package com.dalneno.calendar.models;

/**
 * The repeat fields an rrule gives for a start: interval in seconds (0 = no repeat), limit = the
 * last allowed start in ms (0 = no end), rule = weekday bitmask (weekly) or mode (monthly/yearly).
 */
public class RepeatRule {
    private int repeatInterval;
    private long repeatLimit;
    private int repeatRule;

    public RepeatRule(int repeatInterval, long repeatLimit, int repeatRule) {
        this.repeatInterval = repeatInterval;
        this.repeatLimit = repeatLimit;
        this.repeatRule = repeatRule;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public long getRepeatLimit() {
        return repeatLimit;
    }

    public int getRepeatRule() {
        return repeatRule;
    }
}
