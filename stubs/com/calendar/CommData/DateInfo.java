// Stand-in for the lunar-calendar library's DateInfo (com.calendar.CommData), which can't be had:
// a Gregorian year/month(1-12)/day value with the leap-month flag the pickers copy.
package com.calendar.CommData;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class DateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int year;
    private int month;
    private int day;
    private boolean isRunYue;

    /** Today. */
    public DateInfo() {
        this(System.currentTimeMillis());
    }

    public DateInfo(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public DateInfo(Date date) {
        this(date.getTime());
    }

    public DateInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public DateInfo(DateInfo other) {
        year = other.year;
        month = other.month;
        day = other.day;
        isRunYue = other.isRunYue;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean getIsRunYue() {
        return isRunYue;
    }

    public void setIsRunYue(boolean isRunYue) {
        this.isRunYue = isRunYue;
    }

    public boolean isToday() {
        DateInfo today = new DateInfo();
        return year == today.year && month == today.month && day == today.day;
    }

    /** Local midnight of this day. */
    public Date toDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }
}
