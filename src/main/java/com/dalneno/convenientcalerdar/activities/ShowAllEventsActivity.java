/*
 * Lists calendar events in a RecyclerView, querying from the current time or, when the history
 * extra is true, from one year earlier. loadEvents posts a query to the events helper and fills
 * and refreshes the adapter when results arrive, but only while the active flag is set. finish
 * clears that flag, so late results are dropped. A child screen started with refreshRequestCode
 * that returns RESULT_OK triggers a fresh load.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.interfaces.EventsListener;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.calendar.ShowAllEventsAdapter;
import com.dalneno.screenlockcommonlib.View.BaseActivity;

import java.util.ArrayList;

public class ShowAllEventsActivity extends BaseActivity implements EventsListener {
    /**
     * This boolean intent extra switches the title, the adapter mode and the query start to
     * history.
     */
    public static String showHistoryKey = "intent_key_show_history_events";
    public static int refreshRequestCode = 999;
    private RecyclerView recyclerView;
    private ShowAllEventsAdapter adapter;
    private boolean showHistory = false;
    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_events);
        showHistory = getIntent().getBooleanExtra(showHistoryKey, false);
        if (showHistory) {
            ((TextView)findViewById(R.id.tv_title)).setText("历史记事");
        } else {
            ((TextView)findViewById(R.id.tv_title)).setText("全部记事");
        }
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShowAllEventsAdapter(recyclerView, showHistory);
        recyclerView.setAdapter(adapter);
        loadEvents();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadEvents() {
        active = true;
        // History queries start at now minus one year. The value is fixed before posting, so the
        // deferred query uses the time of this call rather than the time it runs.
        final org.joda.time.DateTime dateTime = showHistory ? org.joda.time.DateTime.now().plusYears(-1) : org.joda.time.DateTime.now();
        // Posting defers the query to the view's message queue instead of running it inside
        // onCreate.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ContextHelper.getEventsHelper(ShowAllEventsActivity.this).queryEvents(ShowAllEventsActivity.this, dateTime.getMillis(), new EventsListener() {
                    @Override
                    public void onEventsLoaded(ArrayList<Event> events) {
                        if (active) {
                            adapter.setEvents(events);
                            adapter.refresh();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == refreshRequestCode && resultCode == Activity.RESULT_OK) {
            loadEvents();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is cleared after super.finish, so a query still in flight is ignored when it
        // returns.
        active = false;
    }

    /**
     * Unlike the loadEvents callback, this sets the events without checking active and without
     * calling refresh.
     */
    @Override
    public void onEventsLoaded(ArrayList<Event> arrayList) {
        adapter.setEvents(arrayList);
    }
}
