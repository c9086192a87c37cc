/*
 * Parameter holder for the bank list request; it adds no needed keys of its own.
 */
package com.dalneno.convenientcalerdar.request.BankListRequest;

import com.dalneno.convenientcalerdar.request.RequestParams;

public class BankListRequestParams extends RequestParams {
    public BankListRequestParams() {

    }

}
