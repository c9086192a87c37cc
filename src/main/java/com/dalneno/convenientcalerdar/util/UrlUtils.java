package com.dalneno.convenientcalerdar.util;

import android.text.TextUtils;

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
}
