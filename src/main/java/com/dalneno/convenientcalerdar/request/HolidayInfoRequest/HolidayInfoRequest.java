/*
 * Fetches holiday entries from a path template with one placeholder and parses the JSON reply into
 * HolidayInfoResult. The constructor leaves urlHasInit false, and createUrl fills the template and
 * sets the flag. requestBackground checks the params before handing off to BaseRequest. The nested
 * listener turns the generic onComplete into typed success and failure callbacks.
 */
package com.dalneno.convenientcalerdar.request.HolidayInfoRequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class HolidayInfoRequest extends BaseRequest {
    public static final String URL = "https://calendar.example/api/holidays/%s";

    public HolidayInfoRequest() {
        this.url = URL;
        this.result = new HolidayInfoResult();
        this.requestMethod = Request.Method.GET;
        this.urlHasInit = false;
    }

    /**
     * An empty or null param clears urlHasInit, leaves url as it was and returns false. Otherwise
     * the placeholder is filled and it returns true; for example "cn" gives a url ending in
     * /holidays/cn.
     */
    public boolean createUrl(String param) {
        if (TextUtils.isEmpty(param)) {
            urlHasInit = false;
        } else {
            urlHasInit = true;
            this.url = String.format(URL, param);
            return true;
        }

        return false;
    }

    /**
     * Returns false without sending anything when checkParams rejects the params.
     */
    public boolean requestBackground(HolidayInfoRequestParams params, HolidayInfoOnResponseListener listener) {
        if (!params.checkParams())
            return false;

        return super.requestBackground(params, listener);
    }

    public HolidayInfoResult request(HolidayInfoRequestParams params) {
        return (HolidayInfoResult) super.request(params);
    }


    @Override
    public void loadResponse(String response) {
        // Replaces the empty result object built in the constructor with the parsed reply.
        this.result = fromJson(response, HolidayInfoResult.class);
    }

    public static abstract class HolidayInfoOnResponseListener extends OnResponseListener {

        @Override
        public <Result extends RequestResult> void onComplete(boolean isOk, Result result) {
            if (isOk)
                onRequestSuccess((HolidayInfoResult) result);
            else
                onRequestFail((HolidayInfoResult) result);
        }

        public abstract void onRequestSuccess(HolidayInfoResult result);

        public abstract void onRequestFail(HolidayInfoResult result);
    }
}
