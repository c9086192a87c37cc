/*
 * Shows only the consent dialog from UINewGuide.buildPermissionDialog, with no guide pages and no
 * system permission request. If PERMISSION_USER_ACCEPT is already stored, it goes straight to
 * MainActivity. Otherwise agreeing opens MainActivity, and the dialog's cancel button finishes
 * this activity. onDestroy clears UIWelcome.welcomeActive.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalneno.screenlockcommonlib.device.ConfigHelper;

/**
 * @des 专用处理权限申请弹窗
 */
public class UIPermissionGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissionAndProceed();
    }

    private void startMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void checkPermissionAndProceed() {
        if (ConfigHelper.getInstance(getApplicationContext()).getBoolean("PERMISSION_USER_ACCEPT", false)) {
            startMainActivity();
        } else {
            UINewGuide.buildPermissionDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMainActivity();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        UIWelcome.welcomeActive = false;
        super.onDestroy();
    }
}
