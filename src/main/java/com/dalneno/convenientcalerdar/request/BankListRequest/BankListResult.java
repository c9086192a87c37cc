/*
 * Response model that fromJson fills for the bank list. Its result holds a list of items, and each
 * item has a name, an icon and an Sms block of three strings plus an integer target.
 */
package com.dalneno.convenientcalerdar.request.BankListRequest;

import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.List;

public class BankListResult extends RequestResult {
    public static class Result {
        public static class Sms {
            public String desc;
            public String edit;
            public String prep;
            public int target;
        }
        public static class Items {
            public String name;
            public String icon;
            public Sms sms;
        }
        public List<Items> items;

    }
    public Result result;

}
