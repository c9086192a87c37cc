/*
 * Parameters for the day image request, which list "days" as a needed key that setDays fills as a
 * decimal string.
 */
package com.dalneno.convenientcalerdar.request.DayImageInfoRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class DayImageInfoRequestParams extends RequestParams {
    public DayImageInfoRequestParams() {
        needParamsList.add("days");
    }
    public DayImageInfoRequestParams setDays(int days) {
        requestParamsMap.put("days", ""+days);
        return this;
    }
}
