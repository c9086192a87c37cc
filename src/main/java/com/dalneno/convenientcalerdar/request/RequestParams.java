/*
 * Collects query key-value pairs in insertion order and checks that required keys are filled
 * before BaseRequest builds the URL.
 */
package com.dalneno.convenientcalerdar.request;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters of a request. needParamsList names the keys that must have a value.
 */
public class RequestParams {
    protected List<String> needParamsList = new ArrayList<>();
    protected Map<String, String> requestParamsMap = new LinkedHashMap<>();

    /**
     * True when every key in needParamsList has a non-empty value.
     */
    public boolean checkParams() {
        for (String key : needParamsList) {
            if (TextUtils.isEmpty(requestParamsMap.get(key))) {
                return false;
            }
        }
        return true;
    }

    public RequestParams addParams(String key, String value) {
        // A repeated key replaces the earlier value. A null value is stored, but it fails
        // checkParams if the key is required and buildUrl skips it.
        requestParamsMap.put(key, value);
        return this;
    }
}
