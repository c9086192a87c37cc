// Stand-in for the Baidu push SDK's PushManager, which can't be had here. Push never arrives;
// every call is a no-op that works without an API key.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static boolean isPushEnabled(Context context) {
        return true;
    }

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setNotificationBuilder(Context context, int id, PushNotificationBuilder builder) {
    }

    public static void resumeWork(Context context) {
    }

    public static void stopWork(Context context) {
    }
}
