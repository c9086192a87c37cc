// Stand-in for the lunar-calendar library's CalendarDataProvider (com.calendar), which can't be had:
// lunar dates and solar terms are handed on to hutool-core (years 1900-2099); the festival names
// (exactly the keys FestivalNames knows) come from the date rules below.
package com.calendar;

import com.calendar.CommData.DateInfo;
import com.calendar.CommData.FestivalInfo;
import com.calendar.CommData.LunarInfo;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.HashMap;

import cn.hutool.core.date.ChineseDate;
import cn.hutool.core.date.chinese.SolarTerms;

public class CalendarDataProvider {
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;

    /** Fixed Gregorian festivals by month * 100 + day; on 07-01 the first name wins. */
    private static final HashMap<Integer, String> GREGORIAN = new HashMap<>();
    /** Lunar festivals of non-leap months by month * 100 + day; 除夕 is computed. */
    private static final HashMap<Integer, String> LUNAR = new HashMap<>();

    static {
        GREGORIAN.put(101, "元旦节");
        GREGORIAN.put(214, "情人节");
        GREGORIAN.put(308, "妇女节");
        GREGORIAN.put(312, "植树节");
        GREGORIAN.put(315, "消费者权益日");
        GREGORIAN.put(401, "愚人节");
        GREGORIAN.put(422, "世界地球日");
        GREGORIAN.put(501, "劳动节");
        GREGORIAN.put(504, "青年节");
        GREGORIAN.put(531, "无烟日");
        GREGORIAN.put(601, "国际儿童节");
        GREGORIAN.put(701, "中国共产党诞辰,香港回归");
        GREGORIAN.put(801, "建军节");
        GREGORIAN.put(910, "中国教师节");
        GREGORIAN.put(918, "九\u00b7一八事变纪念日");
        GREGORIAN.put(1001, "国庆节");
        GREGORIAN.put(1010, "辛亥革命纪念日");
        GREGORIAN.put(1031, "万圣节");
        GREGORIAN.put(1111, "光棍节");
        GREGORIAN.put(1220, "澳门回归纪念");
        GREGORIAN.put(1224, "平安夜");
        GREGORIAN.put(1225, "圣诞节");

        LUNAR.put(101, "春节");
        LUNAR.put(115, "元宵节");
        LUNAR.put(505, "端午节");
        LUNAR.put(707, "七夕情人节");
        LUNAR.put(715, "中元节");
        LUNAR.put(815, "中秋节");
        LUNAR.put(909, "重阳节");
        LUNAR.put(1208, "腊八节");
        LUNAR.put(1223, "小年");
    }

    private static final CalendarDataProvider INSTANCE = new CalendarDataProvider();

    private final HashMap<Integer, LunarInfo> lunarCache = new HashMap<>();
    private final HashMap<Integer, FestivalInfo> festivalCache = new HashMap<>();

    public static CalendarDataProvider getInstance() {
        return INSTANCE;
    }

    /** The lunar day of a Gregorian date (month 1-12); null outside 1900-2099. */
    public synchronized LunarInfo getLunarInfo(DateInfo date) {
        int key = key(date);
        if (lunarCache.containsKey(key)) return lunarCache.get(key);
        LunarInfo info = null;
        ChineseDate lunar = toLunar(date);
        if (lunar != null) {
            try {
                info = new LunarInfo();
                info.dayname = lunar.getChineseDay();
            } catch (RuntimeException e) {
                info = null; // before the first lunar year hutool knows
            }
        }
        lunarCache.put(key, info);
        return info;
    }

    /** The festivals and solar term of a Gregorian date (month 1-12); null outside 1900-2099. */
    public synchronized FestivalInfo getFestivalInfo(DateInfo date) {
        int key = key(date);
        if (festivalCache.containsKey(key)) return festivalCache.get(key);
        FestivalInfo info = null;
        ChineseDate lunar = toLunar(date);
        if (lunar != null) {
            try {
                info = new FestivalInfo();
                info.strGlFtv = gregorianFestivals(date);
                info.strNlFtv = lunarFestivals(date, lunar);
                info.strJqFtv = SolarTerms.getTerm(date.getYear(), date.getMonth(), date.getDay());
            } catch (RuntimeException e) {
                info = null; // before the first lunar year hutool knows
            }
        }
        festivalCache.put(key, info);
        return info;
    }

    private static int key(DateInfo date) {
        return date.getYear() * 10000 + date.getMonth() * 100 + date.getDay();
    }

    private static ChineseDate toLunar(DateInfo date) {
        if (date.getYear() < MIN_YEAR || date.getYear() > MAX_YEAR) return null;
        try {
            return new ChineseDate(LocalDate.of(date.getYear(), date.getMonth(), date.getDay()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String gregorianFestivals(DateInfo date) {
        StringBuilder names = new StringBuilder();
        String fixed = GREGORIAN.get(date.getMonth() * 100 + date.getDay());
        if (fixed != null) names.append(fixed);
        LocalDate day = LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
        if (day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            int nth = (date.getDay() - 1) / 7 + 1;
            if (date.getMonth() == 5 && nth == 2) append(names, "国际母亲节");
            if (date.getMonth() == 6 && nth == 3) append(names, "父亲节");
        }
        return names.toString();
    }

    private static String lunarFestivals(DateInfo date, ChineseDate lunar) {
        StringBuilder names = new StringBuilder();
        if (!lunar.isLeapMonth()) {
            String name = LUNAR.get(lunar.getMonth() * 100 + lunar.getDay());
            if (name != null) names.append(name);
        }
        // 除夕: the last day of the twelfth month, i.e. the day before 正月初一.
        if (lunar.getMonth() == 12) {
            LocalDate next = LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).plusDays(1);
            if (next.getYear() <= MAX_YEAR) {
                try {
                    ChineseDate tomorrow = new ChineseDate(next);
                    if (tomorrow.getMonth() == 1 && tomorrow.getDay() == 1 && !tomorrow.isLeapMonth()) {
                        append(names, "除夕");
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }
        return names.toString();
    }

    private static void append(StringBuilder names, String name) {
        if (names.length() > 0) names.append(',');
        names.append(name);
    }
}
