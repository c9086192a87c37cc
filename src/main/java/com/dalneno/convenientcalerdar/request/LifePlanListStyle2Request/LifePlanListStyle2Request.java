/*
 * Fetches the tab-set reply in the second list style and parses it directly into
 * LifePlanListStyle2Result, with no per-entry re-parsing. requestBackground copies any query
 * parameters of url into the params before handing off to BaseRequest. The nested listener casts
 * the result and routes it to typed success or failure callbacks.
 */
package com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

import java.util.Set;

public class LifePlanListStyle2Request extends BaseRequest {
    public static final String URL = "https://calendar.example/api/lifeplan/tabset";

    public LifePlanListStyle2Request() {
        this.url = URL;
        this.result = new LifePlanListStyle2Result();
        this.requestMethod = Request.Method.GET;

        // The URL is fixed, so it is marked ready at construction.
        this.urlHasInit = true;
    }

    public boolean requestBackground(LifePlanListStyle2RequestParams params, LifePlanListStyle2OnResponseListener listener) {
        if (!params.checkParams())
            return false;

        // carry the query parameters of the url over into the request params
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // The constant URL has no query string, so nothing is copied unless url has been
            // changed to one with a query. For a repeated key, only its first value is taken.
            Uri uri = Uri.parse(url);
            Set<String> set = uri.getQueryParameterNames();
            for (String key : set) {
                params.addParams(key, uri.getQueryParameter(key));
            }
        }

        return super.requestBackground(params, listener);
    }

    public LifePlanListStyle2Result request(LifePlanListStyle2RequestParams params) {
        return (LifePlanListStyle2Result) super.request(params);
    }


    @Override
    public void loadResponse(String response) {
        // Replaces the empty result object built in the constructor with the parsed reply.
        this.result = fromJson(response, LifePlanListStyle2Result.class);
    }

    public static abstract class LifePlanListStyle2OnResponseListener extends OnResponseListener {

        @Override
        public <Result extends RequestResult> void onComplete(boolean isOk, Result result) {
            if (isOk)
                onRequestSuccess((LifePlanListStyle2Result) result);
            else
                onRequestFail((LifePlanListStyle2Result) result);
        }

        public abstract void onRequestSuccess(LifePlanListStyle2Result result);

        public abstract void onRequestFail(LifePlanListStyle2Result result);
    }
}
