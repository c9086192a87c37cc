/*
 * Loads a team list from the teams_url extra into a grid and lets the user subscribe to a team's
 * calendar. With no URL, a failed request or a response lacking items, the grid is hidden and a
 * hint is shown instead. Tapping a named team opens a confirmation dialog. Confirming imports the
 * team's ICS URL through IcsImporter and reports success or failure with a toast.
 */
package com.dalneno.convenientcalerdar.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonUi.commonDialog.CommonDialog;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.request.TeamListRequest.TeamListRequest;
import com.dalneno.convenientcalerdar.request.TeamListRequest.TeamListRequestParams;
import com.dalneno.convenientcalerdar.request.TeamListRequest.TeamListResult;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;
import com.dalneno.screenlockcommonlib.image.ImageLoader;
import com.dalneno.screenlockcommonlib.support.ToastUtil;
import com.ics.calendar.sync.importer.IMPORT_RESULT;
import com.ics.calendar.sync.importer.IcsImporter;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class TeamSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private TeamAdapter adapter;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_team_select);
        findViewById(R.id.btnBack).setOnClickListener(this);
        gridView = (GridView)findViewById(R.id.gvTabs);
        hintView = (TextView)findViewById(R.id.tvHint);
        gridView.setOnItemClickListener(this);

        String url = getIntent().getStringExtra("teams_url");
        // Without a URL, no adapter is set and no request is made.
        if (TextUtils.isEmpty(url)) {
            showEmptyHint();
        } else {
            adapter = new TeamAdapter(null);
            gridView.setAdapter(adapter);

            TeamListRequest request = new TeamListRequest();
            // The grid stays empty until this background request returns. A null at any step of
            // response.result.items counts as no data.
            request.setUrl(url).requestBackground(new TeamListRequestParams(), new TeamListRequest.TeamListOnResponseListener() {
                @Override
                public void onRequestSuccess(TeamListResult response) {
                    if (response != null && response.result != null && response.result.items != null) {
                        adapter.setItems(response.result.items);
                    } else {
                        showEmptyHint();
                    }
                }

                @Override
                public void onRequestFail(TeamListResult response) {
                    showEmptyHint();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }

    /**
     * The hint is shown and the grid is removed from the layout. Nothing in this screen makes the
     * grid visible again.
     */
    private void showEmptyHint() {
        hintView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final TeamListResult.Result.Items team = (TeamListResult.Result.Items)parent.getItemAtPosition(position);
        // Teams with an empty name are skipped, matching the blank cells drawn by TeamAdapter.
        if (!TextUtils.isEmpty(team.name)) {
            // The URL is held in a final local so the dialog's click listener can use it later.
            final String icsUrl = team.icsUrl;
            CommonDialog dlg = new CommonDialog(this).create();
            dlg.setMessage("是否订阅日历“" + team.name + "“");
            dlg.setPositiveButton("订阅", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    importCalendar(icsUrl);
                }
            });
            dlg.setNegativeButton("取消", null);
            dlg.show();
        }
    }

    private void importCalendar(String importUrl) {
        // The source key is the MD5 hex of the URL, so importing the same URL again gives the same
        // 32-character key.
        String sourceKey = DigestUtils.md5Hex(importUrl);
        IcsImporter.importEvents(getApplicationContext(), importUrl, sourceKey, new Function1<IMPORT_RESULT, Unit>() {
            @Override
            public Unit invoke(IMPORT_RESULT importResult) {
                // Only IMPORT_OK counts as success; every other result shows the failure toast.
                // The Unit return type is satisfied with null.
                switch (importResult){
                    case IMPORT_OK:
                        ToastUtil.showShort(getApplicationContext(), "添加成功");
                        break;
                    default:
                        ToastUtil.showShort(getApplicationContext(), "添加失败");
                        break;
                }
                return null;
            }
        });
    }

    /**
     * Named items get their flag image loaded by URL and their name. Unnamed items get a
     * transparent image and empty text, so a reused cell shows nothing from its previous item.
     */
    public class TeamAdapter extends BaseDataAdapter<TeamListResult.Result.Items> {
        public TeamAdapter(List<TeamListResult.Result.Items> itemList) {
            super(itemList, R.layout.item_life_plan_team);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, TeamListResult.Result.Items item) {
            ImageView ivIcon = (ImageView)holder.findView(R.id.ivIcon);
            TextView tvName = (TextView)holder.findView(R.id.tvName);
            if (!TextUtils.isEmpty(item.name)) {
                ImageLoader.create(ivIcon).load(item.flag).into(ivIcon);
                tvName.setText(item.name);
            } else {
                ivIcon.setImageResource(R.color.transparent);
                tvName.setText("");
            }
        }
    }
}
