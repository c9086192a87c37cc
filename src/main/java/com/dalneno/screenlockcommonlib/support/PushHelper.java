/*
 * Starts, resumes and stops push through PushManager. The static pushStarted records whether
 * startPush has started work in this process, and ConfigHelper holds a "push_enabled" flag. In
 * that flag true means the user stopped push: stopPush writes true, while startPush and resumePush
 * write false. isPushActive reports active only when PushManager says push is enabled and the flag
 * is false.
 */
package com.dalneno.screenlockcommonlib.support;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;

/**
 * 百度推送服务
 */
public class PushHelper {
    public static boolean pushStarted = false;
    /**
     * Assigned by AppInitializer.initSdk from the version info's URL field; it must be set before
     * startPush for startWork to receive it.
     */
    public static String apiKey;

    /**
     * 返回推送是否激活状态
     */
    public static boolean isPushActive(Context context) {
        Context ctx = context.getApplicationContext();
        boolean userStopWork = ConfigHelper.getInstance(ctx).getBoolean("push_enabled", false);
        return PushManager.isPushEnabled(ctx) && !userStopWork;
    }

    /**
     * 启动百度推送服务
     */
    public static void startPush(Context context) {
        // Repeated calls do nothing once started. pushStarted is never reset here, so after
        // stopPush the way back is resumePush.
        if (pushStarted)
            return;
        if (isPushActive(context)) {
            Context ctx = context.getApplicationContext();
            pushStarted = true;
            PushManager.startWork(ctx, 0, apiKey);
            PushManager.setNotificationBuilder(ctx, 1, new CustomPushNotificationBuilder(ctx));
            ConfigHelper.getInstance(ctx).putBoolean("push_enabled", false);
        }
    }

    /**
     * 恢复百度推送服务
     */
    public static void resumePush(Context context) {
        Context ctx = context.getApplicationContext();
        if (!pushStarted)
            startPush(ctx);
        // resumeWork is called whether or not startPush actually started work.
        PushManager.resumeWork(ctx);
        ConfigHelper.getInstance(ctx).putBoolean("push_enabled", false);
    }

    /**
     * 停止百度推送服务
     */
    public static void stopPush(Context context) {
        if (!pushStarted)
            return;
        Context ctx = context.getApplicationContext();
        PushManager.stopWork(ctx.getApplicationContext());
        ConfigHelper.getInstance(ctx).putBoolean("push_enabled", true);
    }
}
