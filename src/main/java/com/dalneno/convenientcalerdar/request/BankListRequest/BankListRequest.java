/*
 * Configures a GET request for the bank list and passes calls to the BaseRequest machinery, typed
 * to BankListRequestParams and BankListResult. A caller either calls request and receives a result
 * directly, or calls requestBackground with a listener. loadResponse replaces the preset empty
 * BankListResult with one parsed from the response text. The nested listener turns the generic
 * completion callback into typed success and failure calls.
 */
package com.dalneno.convenientcalerdar.request.BankListRequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class BankListRequest extends BaseRequest{
    public static final String URL = "https://api.example/api/creditors/banks";

    public BankListRequest() {
        super.url = URL;

        super.result = new BankListResult();
        requestMethod = Request.Method.GET;
        urlHasInit = false;
    }

    public boolean requestBackground(BankListRequestParams requestParams, BankListOnResponseListener onResponseListener) {
        // Parameters that fail their check stop the call here with false, so nothing is handed to
        // the base class.
        if (!requestParams.checkParams()) {
            return false;
        }
        return super.requestBackground(requestParams, onResponseListener);
    }

    public BankListResult request(BankListRequestParams requestParams) {

        return (BankListResult) super.request(requestParams);
    }

    /**
     * If any argument is empty, urlHasInit is cleared and false is returned. Only when all three
     * are non-empty is urlHasInit set and url reassigned.
     */
    public boolean createUrl(String uid, String version,String sign) {
        if (TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(version)
                || TextUtils.isEmpty(sign)) {
            urlHasInit = false;
            return false;
        }

        urlHasInit = true;
        url = String.format(URL, uid, version,sign);

        return true;
    }

    @Override
    public void loadResponse(String responseString) {
        result = fromJson(responseString, BankListResult.class);
    }

    public abstract static class BankListOnResponseListener extends OnResponseListener {

        /**
         * Casts the generic result to BankListResult before dispatching, so a result of any other
         * type fails here with ClassCastException, while null passes through.
         */
        @Override
        public <Result extends RequestResult> void onComplete(boolean success, Result result) {
            if (success) {
                onRequestSuccess((BankListResult) result);
            }else {
                onRequestFail((BankListResult) result);
            }
        }

        public abstract void onRequestSuccess(BankListResult result);

        public abstract void onRequestFail(BankListResult result);

    }
}
