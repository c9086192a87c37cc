/*
 * Plain data holder for an event's repeat rule: frequency and interval, optional lists of year
 * days, month days, weekdays, months, weeks and set positions, and an end given by date or
 * occurrence count.
 */
package com.dalneno.convenientcalerdar.entity;

import java.util.List;

/**
 * @descrip 事件重复
 */
public class Recurrence {
    /**
     * EventUtils.advanceRecurringStart reads 0 as days, 1 as weeks, 2 as months and 3 as years.
     */
    public int frequency;
    public int interval;
    public List<Integer> daysOfTheYear;
    public List<Integer> daysOfTheMonth;
    public List<DaysOfTheWeek> daysOfTheWeek;
    public List<Integer> monthsOfTheYear;
    public List<Integer> weeksOfTheYear;
    public List<Integer> setPositions;
    public End end;

    public static class DaysOfTheWeek {
        public int dayOfTheWeek;
        public int weekNumber;
    }

    public static class End {
        public String endDate;
        /**
         * 执行多少次
         */
        public int occurrenceCount;
    }
}
