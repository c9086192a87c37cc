/*
 * Fetches the life-plan tab set from a fixed URL and parses it into LifePlanTabResult, whose items
 * each carry a title, a tab style and a fetchUrl. urlHasInit is set at construction, and unlike
 * the list requests, no query parameters are copied into the params. The nested listener casts the
 * result into typed success and failure callbacks.
 */
package com.dalneno.convenientcalerdar.request.LifePlanTabRequest;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class LifePlanTabRequest extends BaseRequest {
    public static final String URL = "https://calendar.example/api/lifeplan/tabset";

    public LifePlanTabRequest() {
        this.url = URL;
        this.result = new LifePlanTabResult();
        this.requestMethod = Request.Method.GET;

        this.urlHasInit = true;
    }

    public boolean requestBackground(LifePlanTabRequestParams params, LifePlanTabOnResponseListener listener) {
        // Returns false without sending anything when checkParams rejects the params.
        if (!params.checkParams())
            return false;

        return super.requestBackground(params, listener);
    }

    public LifePlanTabResult request(LifePlanTabRequestParams params) {
        return (LifePlanTabResult) super.request(params);
    }


    @Override
    public void loadResponse(String response) {
        // Replaces the empty result object built in the constructor with the parsed reply.
        this.result = fromJson(response, LifePlanTabResult.class);
    }

    public static abstract class LifePlanTabOnResponseListener extends OnResponseListener {

        @Override
        public <Result extends RequestResult> void onComplete(boolean isOk, Result result) {
            if (isOk)
                onRequestSuccess((LifePlanTabResult) result);
            else
                onRequestFail((LifePlanTabResult) result);
        }

        public abstract void onRequestSuccess(LifePlanTabResult result);

        public abstract void onRequestFail(LifePlanTabResult result);
    }
}
