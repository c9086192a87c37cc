/*
 * Shape of the second-style list reply: paging and tab fields, a subscription summary with its own
 * sports entries, a list of timed items and a list of sports with links. Each item pairs a Timer,
 * holding the alarm flag, recurrence and start, with a View of labels and icons.
 */
package com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request;

import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.List;

public class LifePlanListStyle2Result extends RequestResult {

    public Result result;

    public static class Result {

        public int tabStyle;
        public String nextPage;
        public Subscribes subscribes;
        public List<Items> items;
        public List<Sports> sports;

        public static class Subscribes {
            public String summary;
            /**
             * Inside Subscribes this name means Subscribes.Sports, which has only icon and title,
             * not the outer Sports with its two URLs.
             */
            public List<Sports> sports;

            public static class Sports {
                public String icon;
                public String title;
            }
        }

        public static class Sports {
            public String icon;
            public String sportUrl;
            public String teamsUrl;
            public String title;
        }

        public static class Items {
            public Timer timer;
            public View view;

            public static class Timer {
                public boolean alarm;
                public Recurrence recurrence;
                public String start;
            }

            public static class View {
                public String icon1;
                public String icon2;
                public String label1;
                public String label2;
                public int style;
                public String subtitle;
                public String time;
                public String title;
            }
        }
    }
}
