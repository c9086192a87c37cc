/*
 * Empty subclass that gives the tab request its own parameter type.
 */
package com.dalneno.convenientcalerdar.request.LifePlanTabRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class LifePlanTabRequestParams extends RequestParams {

}
