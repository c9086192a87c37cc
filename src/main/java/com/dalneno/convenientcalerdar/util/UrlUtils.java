package com.dalneno.convenientcalerdar.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.screenlockcommonlib.device.ConfigHelper;

/**
 * @descrip URL相关工具
 */

public class UrlUtils {
    /**
     * 新增一个url参数
     */
    public static String appendParam(String url, String key, String value) {
        // A null or empty url is returned unchanged. key and value are not encoded, e.g. "a?x=1"
        // becomes "a?x=1&vi=1".
        if (!TextUtils.isEmpty(url)) {
            StringBuilder param = new StringBuilder(url);
            if (url.contains("?")) {
                param.append("&");
            } else {
                param.append("?");
            }
            param.append(key).append("=").append(value);
            url = param.toString();
        }
        return url;
    }

    /**
     * Points an http(s) url at the server set under ConfigHelper key "server_url" (e.g.
     * "http://127.0.0.1:8080"): scheme, host and port are replaced, path and query kept. Without
     * that setting, or for other urls, the url is returned unchanged.
     */
    public static String toServer(Context ctx, String url) {
        if (ctx == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        String server = ConfigHelper.getInstance(ctx).getString("server_url");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = hostStart;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
