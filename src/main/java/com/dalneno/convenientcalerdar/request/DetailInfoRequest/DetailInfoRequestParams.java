/*
 * Parameter holder for the detail request; it adds no needed keys.
 */
package com.dalneno.convenientcalerdar.request.DetailInfoRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class DetailInfoRequestParams extends RequestParams {
    public DetailInfoRequestParams() {
    }
}
