// Stand-in for the primary analytics SDK (obfuscated com.a.a.b_2), which can't be had here.
// Every call is a no-op or a log line, and none fails when nothing configured it.
package com.a.a;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class b_2 {
    private static final String TAG = "AnalyticsStandIn";

    /** debug flag */
    public static void a(boolean debug) {
    }

    /** init */
    public static void a(Context context, c_2 config) {
    }

    /** analytics id */
    public static String c(Context context) {
        return "";
    }

    /** event */
    public static void a(Context context, int eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    /** report now */
    public static void d(Context context) {
    }

    /** onResume */
    public static void a(Context context) {
    }

    /** onPause */
    public static void b(Context context) {
    }

    /** cuid: never null */
    public static String e(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // no id available
        }
        return id == null ? "" : id;
    }
}
