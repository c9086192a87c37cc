/*
 * Static facade that sends analytics calls to two reporting back ends. The first is set up in init
 * only when appId is not -1 and appKey is non-empty; only then does initState become 1, and its
 * calls in logEvent, onResume and onPause are skipped before that. The second is set up when
 * secondaryKey is non-empty, and its calls in those methods run with no state check. appId,
 * appKey, secondaryKey and the user tag need to be set before init.
 */
package com.dalneno.screenlockcommonlib.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;

public class CalendarAnalytics {

	private static String          userTag;
	private static int             initState = -1;

	public static int              appId     = -1;
    private static String          cuid      = null;
    public static String           appKey;
    public static String           secondaryKey;

	public static void init(Context context) {
		if (initState == -1) {

            if (-1 != appId && !TextUtils.isEmpty(appKey)) {
                com.a.a.c_2 config = new com.a.a.c_2();
				config.a(appId);
				config.a(appKey);
				com.a.a.b_2.a(true);
				com.a.a.b_2.a(context, config);
				if (com.a.a.a.h.q()) {
					reportNow(context);
				}
				AppConfig.analyticsId = com.a.a.b_2.c(context);
				initState = 1;
			}

            if (!TextUtils.isEmpty(secondaryKey)) {
                // The user tag is read at this moment, so it has to be set before init.
                com.c.a.b_2.a(new com.c.a.b_2.b_3(context, secondaryKey, CalendarAnalytics.getUserTag()));
            }

            Log.e("CalendarAnalytics", "=============================Calendar Analytics.init=============================");
		}
	}

	public static void logEvent(Context context, int id, String pageName) {
		if (initState == 1) {
            Log.e("CalendarAnalytics", String.format("%d:%s", id, pageName));
			com.a.a.b_2.a(context, id, pageName);
            if (TestModeSwitch.getInstance().isEnabled()) {
                TestModeSwitch.getInstance().logEvent(context, id, pageName);
            }
		}

        HashMap<String, String> data = new HashMap<>();
		data.put("label", pageName);
		// The id is sent as its decimal string, with the page name under the key label; this call
		// runs even when init never succeeded.
		com.c.a.b_2.a(context, id + "", data);
	}



	public static void logEvent(Context context, int id) {
		logEvent(context, id, "");
	}

	public static void reportNow(Context context) {
		try {
			com.a.a.b_2.d(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onResume(Context context) {
		if (initState == 1) {
			com.a.a.b_2.a(context);
		}

        com.c.a.b_2.b(context);
    }

	public static void onPause(Context context) {
		if (initState == 1) {
			com.a.a.b_2.b(context);
		}

		com.c.a.b_2.a(context);
    }

	public static void setUserTag(String userTag) {
		CalendarAnalytics.userTag = userTag;
	}

	public static String getUserTag() {
		return userTag;
	}

    @SuppressWarnings("deprecation")
    public static String getCuid(Context context) {
        String result = "";
        try {
            // The encoded id is cached in the static cuid once it is non-empty; URLEncoder.encode
            // without a charset uses the platform default encoding, and any exception leaves the
            // result as the empty string.
            if (TextUtils.isEmpty(CalendarAnalytics.cuid)) {
                CalendarAnalytics.cuid = URLEncoder.encode(com.a.a.b_2.e(context));
                Log.e("CalendarAnalytics", "CUID--------------------------:" + CalendarAnalytics.cuid);
            }

            result = CalendarAnalytics.cuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
