/*
 * Shape of the tab-set reply: a list of tabs, each with a fetchUrl, a tabStyle and a title.
 */
package com.dalneno.convenientcalerdar.request.LifePlanTabRequest;

import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.List;

public class LifePlanTabResult extends RequestResult {
    public Result result;

    public static class Result {
        public List<Items> items;

        public static class Items {
            public String fetchUrl;
            public int tabStyle;
            public String title;
        }
    }
}
