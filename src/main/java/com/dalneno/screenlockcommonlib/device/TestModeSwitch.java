package com.dalneno.screenlockcommonlib.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalneno.screenlockcommonlib.support.AppInitializer;
import com.dalneno.screenlockcommonlib.support.ToastUtil;

/**
 * 描述: 内部测试使用的开关类
 */

public class TestModeSwitch {

    private static String SECRET_CODE = "201720172017";

    private static String KEY_TEST_ENABLE = "test_setting_is_test_enable";

    /**
     * Loaded from prefs when the singleton is built. If AppInitializer.appContext is still null
     * then, this starts false.
     */
    private boolean enabled = false;

    /**
     * 最后一次点击时间
     */
    private long lastTapTime;

    /**
     * 总共点击次数
     */
    private int tapCount;

    private Handler handler;

    /**
     * The instance is created on the first getInstance call, so appContext must be set before then
     * for the saved flag to load.
     */
    public static class Holder {
        private static TestModeSwitch INSTANCE = new TestModeSwitch();
    }

    private TestModeSwitch() {
        if (AppInitializer.appContext != null) {
            enabled = AppInitializer.appContext.getSharedPreferences("TEST_SETTING", Context.MODE_PRIVATE).getBoolean(KEY_TEST_ENABLE, false);
        }
    }

    public static TestModeSwitch getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A tap more than 5 s after the window start opens a new window and counts as its first tap.
     * It toggles when a tap lands within 5 s of the window start and the count reaches 3. Three
     * quick taps toggle on the third.
     */
    public void onTap(Context context) {
        long current = System.currentTimeMillis();

        tapCount++;

        if (current - lastTapTime > 5000) {
            lastTapTime = current;
            tapCount = 1;

        }
        else {
            if (tapCount >= 3) {
                // A zero timestamp makes the next tap open a fresh window.
                lastTapTime = 0l;
                tapCount = 0;
                enabled = !enabled;
                context.getSharedPreferences("TEST_SETTING", Context.MODE_PRIVATE).edit().putBoolean(KEY_TEST_ENABLE, enabled).commit();
                ToastUtil.showShort(AppInitializer.appContext, (enabled ? "开启" : "关闭") + "测试模式！");
            }
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void logEvent(Context context, int eId, String eLabel) {
        String message;
        if (TextUtils.isEmpty(eLabel)) {
            message = "id: " + eId;
        }
        else {
            message = "id: " + eId + " label: " + eLabel;
        }

        // The handler posts to the main Looper, so a call from any thread shows its toast.
        try {
            ensureHandler();
            handler.sendMessage(handler.obtainMessage(0, message));
        }
        catch (Exception e) {
            Looper.prepare();
            ensureHandler();
            handler.sendMessage(handler.obtainMessage(0, message));
        }
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    ToastUtil.showShort(AppInitializer.appContext, (String) msg.obj);
                }
            };
        }
    }
}
