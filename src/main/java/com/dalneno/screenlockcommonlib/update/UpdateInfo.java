/*
 * The constructor fills requestParams from AppConfig for UpdateChecker to send, and parse copies
 * the fields of the answer's Data object into the public fields.
 */
package com.dalneno.screenlockcommonlib.update;

import android.content.Context;

import com.dalneno.screenlockcommonlib.device.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The update answer: {"Code":0,"Data":{"versionCode":..,"downloadUrl":..,"forceUpdate":0|1,
 * "minVersionCode":..}}. UpdateHelper checks Code before parse.
 */
public class UpdateInfo {
    /** Query parameters sent with the update request. */
    public Map<String, String> requestParams = new HashMap<String, String>();
    public String source;
    public int versionCode;
    /** 1 = forced update */
    public int forceUpdate;
    public int minVersionCode;
    public String downloadUrl;

    public UpdateInfo() {
        // UpdateChecker drops any pair whose value is null, so an unset AppConfig value is simply
        // not sent.
        requestParams.put("versionCode", AppConfig.versionCodeText);
        requestParams.put("channel", AppConfig.channel);
        requestParams.put("packageName", AppConfig.packageName);
        requestParams.put("cuid", AppConfig.cuid);
    }

    public void parse(Context context, JSONObject json) {
        JSONObject data = json.optJSONObject("Data");
        // Without Data every field keeps its earlier value; missing keys inside Data fall back to
        // 0 or an empty string.
        if (data == null)
            return;
        versionCode = data.optInt("versionCode", 0);
        downloadUrl = data.optString("downloadUrl", "");
        forceUpdate = data.optInt("forceUpdate", 0);
        minVersionCode = data.optInt("minVersionCode", 0);
    }
}
