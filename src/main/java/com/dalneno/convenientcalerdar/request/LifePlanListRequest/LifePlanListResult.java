/*
 * Shape of the life-plan list reply. Gson fills the untyped items list, and
 * LifePlanListRequest.loadResponse then re-parses each entry into one of four Items subclasses,
 * chosen by view.style, and collects them in itemsList. ItemProxy reads only the two view fields
 * needed to pick the subclass.
 */
package com.dalneno.convenientcalerdar.request.LifePlanListRequest;

import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class LifePlanListResult extends RequestResult {

    public Result result;

    public static class Result {
        /**
         * Starts empty; loadResponse appends each sorted entry to it.
         */
        public ArrayList<Items> itemsList = new ArrayList<>();
        public String nextPage;
        public int tabStyle;

        /**
         * Common base of the four styled entries. loadResponse sets view_type and image from the
         * entry's view, so a list of this base type can be read without casting.
         */
        public static class Items{
            public int detailStyle;
            public String fetchUrl;
            public String image;
            public int view_type;
        }
        /**
         * Each styled subclass has its own View with the fields that style carries; a style's
         * number matches its class name and its view_type.
         */
        public static class Items_View_style_101 extends Items{
            public static class View {
                public String image;
                public int style;
                public String subtitle;
                public String title;
            }
            public View view;
        }
        public static class Items_View_style_102 extends Items{
            public static class View {
                public String image;
                public String label1;
                public String label2;
                public float score;
                public String scoreDesc;
                public int style;
                public String title;
            }
            public View view;
        }
        public static class Items_View_style_103 extends Items {
            public static class View {
                public int count;
                public String countDesc;
                public String image;
                public String label1;
                public String label2;
                public int style;
                public String title;
            }
            public View view;
        }
        public static class Items_View_style_104 extends Items{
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
            public View view;
        }
        /**
         * Minimal view holding only image and style, used to decide which styled subclass to parse
         * an entry into.
         */
        public static class ItemProxy {
            public static class View {
                public String image;
                public int style;
            }

            public View view;
        }

        /**
         * A raw List with no element type, so Gson stores each entry as a generic map that
         * loadResponse re-parses.
         */
        protected List items;
    }
}
