/*
 * Shape of the holiday reply: one result object whose items each carry a date, a name and a
 * workday flag.
 */
package com.dalneno.convenientcalerdar.request.HolidayInfoRequest;

import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.List;

public class HolidayInfoResult extends RequestResult {
    public Result result;
    public static class Result{
        public List<Items> items;
        public static class Items{
            public String date;
            public String name;
            public boolean workday;
        }
    }
}
