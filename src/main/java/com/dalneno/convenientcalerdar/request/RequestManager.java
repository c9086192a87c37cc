/*
 * A lazily created process-wide singleton that owns one lazily created Volley queue and the
 * session cookie. checkSessionCookie takes the cookie from response headers and saves it in
 * preferences. addSessionCookie puts it into request headers, loading it from preferences on first
 * use.
 */
package com.dalneno.convenientcalerdar.request;

import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalneno.screenlockcommonlib.device.PrefsHelper;
import com.dalneno.screenlockcommonlib.support.AppInitializer;

import java.util.Map;

/**
 * Holds the one Volley queue and the session cookie the server hands out.
 */
public class RequestManager {
    private static final String KEY_SESSION_COOKIE = "session_cookie";
    private static RequestManager instance;

    private RequestQueue queue;
    /**
     * null means not yet loaded from preferences; an empty string means loaded but none saved. The
     * field is volatile so a cookie set on one thread is seen by the others.
     */
    private volatile String sessionCookie;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(AppInitializer.appContext);
        }
        return queue;
    }

    /**
     * Keeps the cookie of a Set-Cookie header (name=value, without its attributes).
     */
    public void checkSessionCookie(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                // A header of sid=abc; Path=/; HttpOnly keeps only sid=abc. Preferences are
                // written only when the cookie differs from the current one.
                String cookie = entry.getValue().split(";")[0];
                if (!cookie.equals(sessionCookie)) {
                    sessionCookie = cookie;
                    PrefsHelper.putString(KEY_SESSION_COOKIE, cookie);
                }
            }
        }
    }

    public void addSessionCookie(Map<String, String> headers) {
        if (sessionCookie == null) {
            sessionCookie = PrefsHelper.getString2(KEY_SESSION_COOKIE, "");
        }
        if (!TextUtils.isEmpty(sessionCookie)) {
            headers.put("Cookie", sessionCookie);
        }
    }
}
