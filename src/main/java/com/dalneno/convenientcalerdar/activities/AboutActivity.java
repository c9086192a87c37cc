/*
 * Builds the about screen from its layout and shows the version name through a formatted string.
 * Every tap goes through one onClick that compares view ids. Back closes the screen, and the icon
 * forwards each tap to the test-mode switch. The update row starts a new check task. The three
 * legal rows all go through openPage, with the address taken from AppConfig, so each page opens in
 * WebViewActivityForJS.
 */
package com.dalneno.convenientcalerdar.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.AppConfig;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.web.WebViewActivityForJS;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.device.TestModeSwitch;
import com.dalneno.screenlockcommonlib.device.VersionUtils;
import com.dalneno.screenlockcommonlib.update.UpdateCheckTask;

/**
 * About screen: app name and version, update check and the legal pages. Three quick taps on the
 * icon toggle test mode.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView version = (TextView) findViewById(R.id.tvVersion);
        version.setText(getString(R.string.about_version, VersionUtils.getVersionName(this)));

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.ivIcon).setOnClickListener(this);
        findViewById(R.id.layoutCheckUpdate).setOnClickListener(this);
        findViewById(R.id.layoutPrivacy).setOnClickListener(this);
        findViewById(R.id.layoutAgreement).setOnClickListener(this);
        findViewById(R.id.layoutPermission).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below are ignored, so a tap on any other view does nothing.
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.ivIcon) {
            // Each tap is passed on as it comes; this screen keeps no tap count or timing of its
            // own.
            TestModeSwitch.getInstance().onTap(this);
        } else if (id == R.id.layoutCheckUpdate) {
            // Without the hint flag the task also tells the user when the version is the latest.
            new UpdateCheckTask(this).check();
        } else if (id == R.id.layoutPrivacy) {
            openPage(AppConfig.getInstance().getPrivacyUrl());
        } else if (id == R.id.layoutAgreement) {
            openPage(AppConfig.getInstance().getAgreementUrl());
        } else if (id == R.id.layoutPermission) {
            openPage(AppConfig.getInstance().getPermissionUrl());
        }
    }

    /**
     * Single entry point for the legal pages; WebViewActivityForJS.createIntent builds the intent
     * from the address alone.
     */
    private void openPage(String url) {
        startActivity(WebViewActivityForJS.createIntent(this, url));
    }
}
