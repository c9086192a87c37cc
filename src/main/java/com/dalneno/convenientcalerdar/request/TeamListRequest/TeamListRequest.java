/*
 * Builds and runs a GET request for one sport's team list. url starts as the raw template with
 * urlHasInit false, and createUrl fills it in. Callers then use request to get a result back or
 * requestBackground to get a callback. loadResponse parses the body into a TeamListResult.
 * TeamListOnResponseListener splits the base class's single completion callback into success and
 * failure methods typed to TeamListResult.
 */
package com.dalneno.convenientcalerdar.request.TeamListRequest;

import android.text.TextUtils;

import com.android.volley.Request;
import com.dalneno.convenientcalerdar.request.BaseRequest;
import com.dalneno.convenientcalerdar.request.OnResponseListener;
import com.dalneno.convenientcalerdar.request.RequestResult;

public class TeamListRequest extends BaseRequest {
    public static final String URL = "https://api.example/api/lifeplans/sports/%s/teams"; // 由 LifePlanListStyle2Request 中的 teamsUrl 填入

    public TeamListRequest() {
        // Starts with the template still holding %s, flagged as not initialised until createUrl
        // gets a non-empty id.
        urlHasInit = false;
        url = URL;
        result = new TeamListResult();
        requestMethod = Request.Method.GET;
    }

    public TeamListResult request(TeamListRequestParams requestParams) {
        return (TeamListResult) super.request(requestParams);
    }

    public boolean requestBackground(TeamListRequestParams requestParams, TeamListOnResponseListener responseListener) {

        //检验参数
        if (!requestParams.checkParams()) return false;
        // Reached only when checkParams passes; on failure false is returned before any request is
        // handed to the base class.
        return super.requestBackground(requestParams, responseListener);
    }

    /**
     * Fills the %s slot in URL with sportId, e.g. "42" gives ".../sports/42/teams". An empty id
     * leaves url unchanged and marks it not initialised.
     */
    public boolean createUrl(String sportId) {
        if (TextUtils.isEmpty(sportId)) {
            urlHasInit = false;
            return urlHasInit;
        }


        urlHasInit = true;

        url = String.format(URL, sportId);

        return true;
    }

    @Override
    public void loadResponse(String responseStr) {
        // Replaces the empty result made in the constructor with the object parsed from the JSON
        // body.
        result = fromJson(responseStr, TeamListResult.class);
    }

    public static abstract class TeamListOnResponseListener extends OnResponseListener {
        @Override
        public <Result extends RequestResult> void onComplete(boolean isSuccess, Result result) {
            // The base callback is generic, so each branch casts the result to TeamListResult
            // before passing it on.
            if (isSuccess) {
                onRequestSuccess((TeamListResult) result);
            } else {
                onRequestFail((TeamListResult) result);
            }
        }

        public abstract void onRequestSuccess(TeamListResult result);

        public abstract void onRequestFail(TeamListResult result);
    }
}
