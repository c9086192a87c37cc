/*
 * Empty subclass that gives the holiday request its own parameter type.
 */
package com.dalneno.convenientcalerdar.request.HolidayInfoRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class HolidayInfoRequestParams extends RequestParams {

}
