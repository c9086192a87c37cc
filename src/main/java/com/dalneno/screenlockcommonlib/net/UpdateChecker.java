/*
 * Sends a GET to the update address rewritten by UrlUtils.toServer, with the parameter map encoded
 * as a query string, and copies a non-empty 200 response body into the caller's buffer. Every
 * failure, from a bad address to a timeout or an unreadable body, becomes a false return.
 */
package com.dalneno.screenlockcommonlib.net;

import android.content.Context;
import android.text.TextUtils;

import com.dalneno.convenientcalerdar.util.UrlUtils;
import com.dalneno.screenlockcommonlib.support.AppInitializer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches the update answer over HTTP GET. Call it off the main thread; it never throws.
 */
public class UpdateChecker {
    private Context context;

    public UpdateChecker(Context context) {
        // Falls back to the app-wide context; if that is null too, the address is used without
        // rewriting.
        this.context = context != null ? context : AppInitializer.appContext;
    }

    /**
     * Appends the body to out; true only on HTTP 200 with a non-empty body.
     */
    public boolean checkUpdate(String url, StringBuffer out, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            if (TextUtils.isEmpty(url))
                return false;
            if (context != null)
                url = UrlUtils.toServer(context, url);
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() == null || e.getValue() == null)
                        continue;
                    // Pairs are UTF-8 form-encoded and joined with &, in the map's iteration
                    // order, e.g. {a: "x y", b: "1"} gives a=x+y&b=1.
                    query.append(query.length() == 0 ? "" : "&")
                            .append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            if (query.length() > 0)
                url = url + (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            try {
                String line;
                // readLine drops line endings and each line gets a newline back, so a body made of
                // one blank line still counts as non-empty.
                while ((line = reader.readLine()) != null)
                    body.append(line).append('\n');
            } finally {
                reader.close();
            }
            if (body.length() == 0)
                return false;
            out.append(body);
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
