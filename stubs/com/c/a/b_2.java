// Stand-in for the secondary analytics SDK (obfuscated com.c.a.b_2), which can't be had here.
// Every call is a no-op or a log line, and none fails when nothing configured it.
package com.c.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b_2 {
    private static final String TAG = "AnalyticsStandIn2";

    /** Start-up settings: app key and channel. */
    public static class b_3 {
        public final String appKey;
        public final String channel;

        public b_3(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    /** init */
    public static void a(b_3 config) {
    }

    /** event */
    public static void a(Context context, String eventId, Map<String, String> data) {
        Log.d(TAG, "event " + eventId + " " + data);
    }

    /** onResume */
    public static void b(Context context) {
    }

    /** onPause */
    public static void a(Context context) {
    }
}
