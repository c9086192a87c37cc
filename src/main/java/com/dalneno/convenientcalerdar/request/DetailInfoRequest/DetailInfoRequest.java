/*
 * Fetches detail data with a GET request and parses it into a DetailInfoResult, using the same
 * typed wrappers as the other requests. Callers use request for a direct result, or
 * requestBackground with a DetailInfoOnResponseListener, which splits completion into typed
 * success and failure calls.
 */
package com.dalneno.convenientcalerdar.request.DetailInfoRequest;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class DetailInfoRequest extends BaseRequest {
    public static final String URL = "https://api.example/api/lifeplan/tabset \u7531 LifePlanListRequest \u4e2dItems \u7684 fetchUtl\u83b7\u53d6";

    public DetailInfoRequest() {
        super.url = URL;

        super.result = new DetailInfoResult();
        requestMethod = Request.Method.GET;
        // Unlike the requests that set their address in createUrl, this class has no createUrl and
        // starts with urlHasInit true, so nothing here changes url after construction.
        urlHasInit = true;
    }

    public boolean requestBackground(DetailInfoRequestParams requestParams, DetailInfoOnResponseListener onResponseListener) {
        if (!requestParams.checkParams()) {
            return false;
        }
        return super.requestBackground(requestParams, onResponseListener);
    }

    public DetailInfoResult request(DetailInfoRequestParams requestParams) {

        return (DetailInfoResult) super.request(requestParams);
    }
    @Override
    public void loadResponse(String responseString) {
        result = fromJson(responseString, DetailInfoResult.class);
    }

    public abstract static class DetailInfoOnResponseListener extends OnResponseListener {

        /**
         * Casts to DetailInfoResult, so any other result type throws ClassCastException.
         */
        @Override
        public <Result extends RequestResult> void onComplete(boolean success, Result result) {
            if (success) {
                onRequestSuccess((DetailInfoResult) result);
            }else {
                onRequestFail((DetailInfoResult) result);
            }
        }

        public abstract void onRequestSuccess(DetailInfoResult result);

        public abstract void onRequestFail(DetailInfoResult result);

    }
}
