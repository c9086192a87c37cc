/*
 * Builds a GET request for per-day phrase data, whose address is a template filled with cid, year
 * and month by createUrl. Results come back as a DayImageInfoResult, either returned from request
 * or passed through the listener's typed success or failure callbacks. The request must not be
 * sent before createUrl succeeds, because until then url still holds the raw template and
 * urlHasInit stays false.
 */
package com.dalneno.convenientcalerdar.request.DayImageInfoRequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class DayImageInfoRequest extends BaseRequest {
    public static final String URL = "https://api.example/api/phrases/%s/%s/%s?days=7";

    public DayImageInfoRequest() {
        // url starts as the template with three %s markers, so it is not a usable address until
        // createUrl fills them.
        super.url = URL;

        super.result = new DayImageInfoResult();
        requestMethod = Request.Method.GET;
        urlHasInit = false;
    }

    public boolean requestBackground(DayImageInfoRequestParams requestParams, DayImageInfoOnResponseListener onResponseListener) {
        if (!requestParams.checkParams()) {
            return false;
        }
        return super.requestBackground(requestParams, onResponseListener);
    }

    public DayImageInfoResult request(DayImageInfoRequestParams requestParams) {

        return (DayImageInfoResult) super.request(requestParams);
    }
    public boolean createUrl(String cid, String year, String month) {
        // Example: cid "c9", year "Y" and month "M" give ".../phrases/c9/Y/M?days=7". The days=7
        // query is fixed by the template, and an empty argument leaves url as it was.
        if (TextUtils.isEmpty(cid)
                || TextUtils.isEmpty(year)
                || TextUtils.isEmpty(month)) {
            urlHasInit = false;
            return false;
        }

        urlHasInit = true;
        url = String.format(URL, cid,year,month);

        return true;
    }
    @Override
    public void loadResponse(String responseString) {
        result = fromJson(responseString, DayImageInfoResult.class);
    }

    public abstract static class DayImageInfoOnResponseListener extends OnResponseListener {
        /**
         * Routes on the success flag after casting to DayImageInfoResult.
         */
        @Override
        public <Result extends RequestResult> void onComplete(boolean success, Result result) {
            if (success) {
                onRequestSuccess((DayImageInfoResult) result);
            }else {
                onRequestFail((DayImageInfoResult) result);
            }
        }

        public abstract void onRequestSuccess(DayImageInfoResult result);

        public abstract void onRequestFail(DayImageInfoResult result);

    }
}
