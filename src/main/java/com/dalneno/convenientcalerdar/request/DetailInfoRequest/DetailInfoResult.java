/*
 * Response model for a detail screen, filled from JSON by DetailInfoRequest. Its result holds a
 * view block of display strings, icons and URLs together with numeric score, count and style
 * values, and a timer block.
 */
package com.dalneno.convenientcalerdar.request.DetailInfoRequest;

import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class DetailInfoResult extends RequestResult {
    public static class Result {
        public static class View {
            public String topImage;
            public String topText;
            public String title;
            public String subtitle;
            public String label1;
            public String label2;
            public String label3;
            public String creditors;
            public String time;
            public float score;
            public String scoreDesc;
            public String timerName;
            public boolean hasRemark;
            public int count;
            public String countDesc;
            public String icon1;
            public String icon2;
            public String calendarUrl;
            public String image;
            public String description;
            public String clickUrl;
            public int style;
        }
        /**
         * Timer data pairs a start string and a Recurrence object with a flag that says whether an
         * alarm is wanted.
         */
        public static class Timer {
            public String start;
            public Recurrence recurrence;
            public boolean alarm;
        }
        public View view;
        public Timer timer;
    }
    public Result result;



}
