/*
 * Empty subclass that gives the second-style list request its own parameter type.
 */
package com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class LifePlanListStyle2RequestParams extends RequestParams {

}
