/*
 * Response model parsed by DayImageInfoRequest. Its result holds a list of items, each with a
 * name, a description, a date string and two image strings.
 */
package com.dalneno.convenientcalerdar.request.DayImageInfoRequest;

import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.List;

public class DayImageInfoResult extends RequestResult {
    public static class Result {
        public static class Items {
            public String description;
            public String name;
            public String date;
            public String imageView;
            public String imageShare;
        }
        public List<Items> items;
    }
    public Result result;

}
