/*
 * Empty subclass that gives the life-plan list request its own parameter type.
 */
package com.dalneno.convenientcalerdar.request.LifePlanListRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class LifePlanListRequestParams extends RequestParams {

}
