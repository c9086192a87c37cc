/*
 * Shows the sports from a JSON Sports extra as a grid of tabs and opens TeamSelectActivity with a
 * sport's teams URL when a tab is tapped. The list is cleaned before display: a leading all-tab
 * entry is removed, and blank entries pad the list to a multiple of four.
 */
package com.dalneno.convenientcalerdar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.adapter.SportsTabAdapter;
import com.dalneno.convenientcalerdar.request.LifePlanListStyle2Request.LifePlanListStyle2Result;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SportSubscribeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private SportsTabAdapter adapter;
    private List<LifePlanListStyle2Result.Result.Sports> sports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_sport_subscribe);
        GridView gridView = (GridView)findViewById(R.id.gvTabs);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);

        final String json = getIntent().getStringExtra("Sports");
        sports = JsonUtils.fromJsonList(json, new TypeToken<List<LifePlanListStyle2Result.Result.Sports>>(){}.getType());
        // A null or empty list closes the screen. The return keeps the rest of onCreate from
        // running on it.
        if (sports == null || sports.size() == 0) {
            finish();
            return;
        }
        // A first entry titled with the fixed all label is dropped so it is not offered as a
        // sport.
        if ("全部".equals(sports.get(0).title)) {
            sports.remove(0);
        }
        // pad with empty cells to fill the last row of four
        while (sports.size() % 4 != 0) {
            // For example, 6 sports get 2 blank entries to make 8, and 8 sports get none.
            sports.add(new LifePlanListStyle2Result.Result.Sports());
        }
        adapter = new SportsTabAdapter(sports);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LifePlanListStyle2Result.Result.Sports sport = (LifePlanListStyle2Result.Result.Sports)parent.getItemAtPosition(position);
        // Padding entries have no title, so taps on them open nothing.
        if (sport != null && !TextUtils.isEmpty(sport.title)) {
            Context context = parent.getContext();
            Intent intent = new Intent(context, TeamSelectActivity.class);
            intent.putExtra("teams_url", sport.teamsUrl);
            context.startActivity(intent);
        }
    }
}
