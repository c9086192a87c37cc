/*
 * Turns a calendar day into the short label shown for it, either its lunar day name or a festival
 * name. Both lookups pass the zero-based CalendarDay month to DateInfo as a one-based month and
 * ask CalendarDataProvider. A festival name is kept only if it is a key of festivalNames, which
 * maps the provider's name to its display form.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.text.TextUtils;

import com.calendar.CalendarDataProvider;
import com.calendar.CommData.DateInfo;
import com.calendar.CommData.FestivalInfo;
import com.calendar.CommData.LunarInfo;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.HashMap;

public class FestivalNames {
    /**
     * Keys are names as the provider returns them and values are display text, often shorter:
     * "国际儿童节" shows as "儿童节". A name absent from this map is never shown.
     */
    private static final HashMap<String, String> festivalNames = new HashMap<String, String>() {{
        put("元旦节", "元旦节");
        put("情人节", "情人节");
        put("妇女节", "妇女节");
        put("植树节", "植树节");
        put("消费者权益日", "消费者日");
        put("愚人节", "愚人节");
        put("世界地球日", "地球日");
        put("劳动节", "劳动节");
        put("青年节", "青年节");
        put("国际母亲节", "母亲节");
        put("国际儿童节", "儿童节");
        put("无烟日", "无烟日");
        put("父亲节", "父亲节");
        put("中国共产党诞辰", "建党日");
        put("建军节", "建军节");
        put("香港回归", "香港回归");
        put("九·一八事变纪念日", "九一八");
        put("中国教师节", "教师节");
        put("国庆节", "国庆节");
        put("辛亥革命纪念日", "辛亥革命");
        put("万圣节", "万圣夜");
        put("光棍节", "光棍节");
        put("澳门回归纪念", "澳门回归");
        put("平安夜", "平安夜");
        put("圣诞节", "圣诞节");
        put("春节", "春节");
        put("元宵节", "元宵节");
        put("端午节", "端午节");
        put("七夕情人节", "七夕节");
        put("中秋节", "中秋节");
        put("重阳节", "重阳节");
        put("腊八节", "腊八节");
        put("中元节", "中元节");
        put("小年", "小年");
        put("除夕", "除夕");
        put("立春", "立春");
        put("雨水", "雨水");
        put("惊蛰", "惊蛰");
        put("春分", "春分");
        put("清明", "清明");
        put("谷雨", "谷雨");
        put("立夏", "立夏");
        put("小满", "小满");
        put("芒种", "芒种");
        put("夏至", "夏至");
        put("小暑", "小暑");
        put("大暑", "大暑");
        put("立秋", "立秋");
        put("处暑", "处暑");
        put("白露", "白露");
        put("秋分", "秋分");
        put("寒露", "寒露");
        put("霜降", "霜降");
        put("立冬", "立冬");
        put("小雪", "小雪");
        put("大雪", "大雪");
        put("冬至", "冬至");
        put("小寒", "小寒");
        put("大寒", "大寒");
    }};


    public static String getLunarDayName(CalendarDay day) {
        LunarInfo lunarInfo = CalendarDataProvider.getInstance().getLunarInfo(new DateInfo(day.getYear(), (day.getMonth() + 1), day.getDay()));
        // Returns an empty string rather than null when the provider has no lunar data for the
        // day.
        return lunarInfo == null ? "" : lunarInfo.dayname;
    }

    public static String getFestivalName(CalendarDay day) {
        FestivalInfo festivalInfo = CalendarDataProvider.getInstance().getFestivalInfo(new DateInfo(day.getYear(), (day.getMonth() + 1), day.getDay()));
        if (festivalInfo == null) return "";

        String name = "";
        // The three festival strings are tried in turn, and each later one is read only while the
        // result is still empty, so the first known name wins.
        name = lookupFestival(festivalInfo.strGlFtv);
        if (TextUtils.isEmpty(name)) name = lookupFestival(festivalInfo.strNlFtv);
        if (TextUtils.isEmpty(name)) name = lookupFestival(festivalInfo.strJqFtv);
        // CalendarDay months are zero-based, so this matches 11 November and forces that label
        // even over a festival found above.
        if (day.getMonth() == 10 && day.getDay() == 11) {
            name = festivalNames.get("光棍节");
        }

        return name;
    }

    private static String lookupFestival(String names) {
        if (TextUtils.isEmpty(names)) return "";
        // A field may hold several comma-separated names, and the first one that is a map key is
        // returned. For "X,愚人节", where X is not a key, the result is "愚人节".
        String[] nameList = names.split(",");
        for (String name : nameList) {
            if (festivalNames.get(name) != null) return festivalNames.get(name);
        }
        return "";
    }
}
