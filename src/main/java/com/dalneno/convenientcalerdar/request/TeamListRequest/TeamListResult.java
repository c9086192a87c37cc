/*
 * Holds the parsed team-list response: result.items is a list of entries, each with flag, icsUrl
 * and name strings, filled from the JSON body by TeamListRequest.loadResponse.
 */
package com.dalneno.convenientcalerdar.request.TeamListRequest;

import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.List;

public class TeamListResult extends RequestResult {
    public Result result;
    public static class Result{
        public List<Items> items;
        public static class Items {
            public String flag;
            public String icsUrl;
            public String name;
        }
    }
}
