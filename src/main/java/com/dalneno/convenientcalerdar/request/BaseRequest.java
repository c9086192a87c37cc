/*
 * Base of each server call. A subclass sets url, requestMethod and a preset result, and implements
 * loadResponse to fill result from the answer. Both request methods go through checkParams,
 * buildUrl, the shared Volley queue and parse. requestBackground reports through a listener;
 * request blocks and returns result.
 */
package com.dalneno.convenientcalerdar.request;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.dalneno.convenientcalerdar.request.ExternRequest.StringRequest;
import com.dalneno.convenientcalerdar.util.UrlUtils;
import com.dalneno.screenlockcommonlib.support.AppInitializer;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Set;

/**
 * Base of the server requests: builds the URL from url and the params, sends it through the
 * Volley queue of RequestManager and parses the answer with loadResponse.
 */
public abstract class BaseRequest {
    protected String url;
    /**
     * Before a call this holds the preset object used when nothing valid comes back; afterwards it
     * holds what loadResponse set. One field serves every call on this instance.
     */
    protected RequestResult result;
    protected int requestMethod;
    protected boolean urlHasInit;
    protected Gson gson = new Gson();

    public BaseRequest setUrl(String url) {
        this.url = url;
        urlHasInit = !TextUtils.isEmpty(url);
        return this;
    }

    /**
     * Sends the request; the listener is called on the main thread. A failed, missing or
     * unparsable answer reaches it with success false. Returns false when nothing was sent.
     */
    public boolean requestBackground(RequestParams params, final OnResponseListener listener) {
        // If required params are missing, this returns false at once and the listener is never
        // called.
        if (!params.checkParams()) {
            return false;
        }
        // Snapshot of the preset result, so a failed parse can put it back.
        final RequestResult emptyResult = result;
        String finalUrl = buildUrl(params);
        if (finalUrl == null) {
            // Posted rather than called inline, so the listener always runs later on the main
            // thread, as it does for network answers.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(false, emptyResult);
                }
            });
            return false;
        }
        StringRequest request = new StringRequest(requestMethod, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean parsed = parse(response, emptyResult);
                // Success needs both a parse that left a result and a status of 0 in it.
                listener.onComplete(parsed && result.isRequestSuccess(), result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, parse never runs and result is passed as it stands.
                listener.onComplete(false, result);
            }
        });
        RequestManager.getInstance().getQueue().add(request);
        return true;
    }

    /**
     * Blocking form of requestBackground. Never call it on the main thread: Volley delivers there.
     */
    public RequestResult request(RequestParams params) {
        String finalUrl = params.checkParams() ? buildUrl(params) : null;
        if (finalUrl == null) {
            return result;
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(requestMethod, finalUrl, future, future);
        // The future serves as both the listener and the error listener; setRequest links it to
        // the request so that cancelling the future cancels the request.
        future.setRequest(request);
        RequestManager.getInstance().getQueue().add(request);
        try {
            // future.get waits with no timeout. An error or interruption leaves result as it was.
            parse(future.get(), result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public abstract void loadResponse(String response);

    protected <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Runs loadResponse; on a parse failure or an empty answer puts emptyResult back.
     */
    private boolean parse(String response, RequestResult emptyResult) {
        try {
            loadResponse(response);
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Set to null so the check below treats a thrown exception the same as loadResponse
            // leaving result null.
            result = null;
        }
        if (result == null) {
            result = emptyResult;
            return false;
        }
        return true;
    }

    /**
     * url plus the params not already in its query, mapped to the configured server; null when
     * url is not set or not http(s).
     */
    private String buildUrl(RequestParams params) {
        if (!urlHasInit || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Set<String> names = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon();
        boolean added = false;
        for (Map.Entry<String, String> entry : params.requestParamsMap.entrySet()) {
            // Keys already in url's query and null values are skipped: a url ending ?a=1 with
            // params a=2 and b=3 gains only b=3.
            if (entry.getValue() != null && !names.contains(entry.getKey())) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
                added = true;
            }
        }
        // When nothing was added, the original string is kept rather than rebuilt from the parsed
        // Uri.
        String fullUrl = added ? builder.build().toString() : url;
        return UrlUtils.toServer(AppInitializer.appContext, fullUrl);
    }
}
