/*
 * Wraps the Volley string request to add session cookies, a common header and a protocol header to
 * every call, and to keep an offline copy of responses. A fresh response with a 200 to 300 status
 * is saved under its URL in the "VOLLEY_REQUEST" preference group. When a later call fails with no
 * connection or a timeout, the Volley cache entry is replayed first, and the saved copy second.
 * parseNetworkResponse records the status and hands the headers to RequestManager before
 * deliverResponse checks that status.
 */
package com.dalneno.convenientcalerdar.request.ExternRequest;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dalneno.convenientcalerdar.request.RequestManager;
import com.dalneno.convenientcalerdar.request.ResponseError;
import com.dalneno.convenientcalerdar.request.ResponseResultError;
import com.dalneno.screenlockcommonlib.device.PrefsHelper;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StringRequest extends com.android.volley.toolbox.StringRequest {

    private static final String SESSION_INVALID_ERROR_CODE_1 = "notLoginOrSessionOutOfTime";
    private static final String SESSION_INVALID_ERROR_CODE_2 = "session-expired";
    private static final String SESSION_INVALID_ERROR_CODE_3 = "device-changed";
    public String commParams; //公共参数

    private boolean sessionError = false;
    private String sessionErrorResponse;
    /**
     * This stays 0 until parseNetworkResponse runs, so strings replayed from preferences are not
     * stored again.
     */
    protected int responseStatusCode = 0;
    protected String currentUrl;


    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        responseStatusCode = 0;
        // The constructor URL is the key for the preference copy.
        currentUrl = url;
    }

    /**
     * 返回网络数据时会回调
     *
     * @param response response
     */
    @Override
    protected void deliverResponse(String response) {
        // processSessionError returns true here, so a subclass can return false to suppress
        // delivery.
        if (!processSessionError(response)) {
            return;
        }
        if (!TextUtils.isEmpty(response)) {
            //此处判断空串
            if (getCacheEntry() == null && responseStatusCode >= 200 && responseStatusCode <= 300) {
                PrefsHelper.putStringToGroup("VOLLEY_REQUEST", currentUrl, response);
            }
        }
        super.deliverResponse(response);
    }


    public boolean isSessionError() {
        return sessionError;
    }

    public String getErrorCode(String response) {
        String errorCode;
        // A non-empty response without "\"status\":0" is read as a ResponseResultError if it
        // contains "code", and gives "" otherwise. Empty or status-0 responses are read as a
        // ResponseError.
        if (!TextUtils.isEmpty(response) && response.indexOf("\"status\":0") == -1) {
            ResponseResultError resultError;
            if (response.indexOf("code") != -1) {
                resultError = new Gson().fromJson(response, ResponseResultError.class);
                errorCode = resultError.body.errCode;
            }else {
                errorCode = "";
            }
        } else {
            ResponseError error = new Gson().fromJson(response, ResponseError.class);
            // Gson yields null for empty input, and in that case the result is null.
            errorCode = error == null ? null : error.errCode;
        }
        return errorCode;
    }
    /**
     * 如出现网络问题时，判断缓存是否是否存在
     * @param error   情况
     */
    @Override
    public void deliverError(VolleyError error) {
        // Only connection and timeout errors use the fallbacks; the cache entry is re-parsed as if
        // it were a network response.
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            Cache.Entry entry = getCacheEntry();
            if (entry != null) {
                NetworkResponse networkResponse = new NetworkResponse(entry.data, entry.responseHeaders);
                Response<String> response = parseNetworkResponse(networkResponse);
                deliverResponse(response.result);
                return;
            } else {
                String response = PrefsHelper.getStringFromGroup("VOLLEY_REQUEST", currentUrl);
                if (!TextUtils.isEmpty(response)) {
                    deliverResponse(response);
                    return;
                }
            }
        }
        super.deliverError(error);
    }
    protected boolean processSessionError(String response) {
        return true;
    }

    public void onLoginFail() {
        if (isSessionError()) {
            deliverResponse(sessionErrorResponse);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        RequestManager.getInstance().checkSessionCookie(response.headers);
        responseStatusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Volley's default headers map is an empty, unmodifiable map, so it is replaced before
        // entries are added.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        RequestManager.getInstance().addSessionCookie(headers);

        if (!TextUtils.isEmpty(commParams)) {
            headers.put("common", commParams);
        }
        headers.put("x-dalneno-protocol-ver", "1");
        return headers;
    }

    public void setCommonParams(String commonParams) {
        this.commParams = commonParams;
    }

}
