/*
 * Shows a hint view, then hides it and starts an update check. pendingHide is set when the user
 * agrees in the consent dialog. The next toggleHint consumes it so the hint is skipped once.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.view.View;

import com.dalneno.screenlockcommonlib.update.UpdateCheckTask;
import com.dalneno.screenlockcommonlib.update.UpdateHelper;

/**
 * @des 用于处理更新弹窗
 */
public class UpdateHintController {
    /** 隐私授权弹窗提示时需要隐藏更新 */
    public static boolean pendingHide = false;

    private View hintView;

    public UpdateHintController(View v) {
        hintView = v;
    }

    /**
     * Without pendingHide, the hint stays visible for 2000 ms before hiding and checking. With it,
     * both happen at once and the flag resets.
     */
    public void toggleHint() {
        if (pendingHide) {
            pendingHide = false;
            hintView.setVisibility(View.GONE);
            hideAndCheckUpdate();
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAndCheckUpdate();
                }
            }, 2000);
        }
    }

    public void hideAndCheckUpdate() {
        hintView.setVisibility(View.GONE);
        // The hint view's context must be an Activity, or this cast throws.
        Activity activity = (Activity) hintView.getContext();
        /* 检查升级 */
        if (UpdateHelper.shouldCheckUpdate(activity)) {
            new UpdateCheckTask(activity, true).check();
        }
    }
}
