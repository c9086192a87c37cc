/*
 * Reads the fetchUrl and imageUrl string extras from the launching intent in onCreate and keeps
 * them in protected fields, so subclasses can use them once super.onCreate has returned.
 */
package com.dalneno.convenientcalerdar.activities.lifeplan;

import android.os.Bundle;

import com.dalneno.screenlockcommonlib.View.BaseActivity;

public class BaseLifePlanDetailActivity extends BaseActivity {

    protected String fetchUrl;
    protected String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fetchUrl = getIntent().getStringExtra("fetchUrl");
        imageUrl = getIntent().getStringExtra("imageUrl");
    }
}
