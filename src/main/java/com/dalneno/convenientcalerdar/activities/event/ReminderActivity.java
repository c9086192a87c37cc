/*
 * Shows a fixed list of reminder offsets in minutes, marks the value passed in by the caller, and
 * sends the marked value back when the user leaves. ReminderAdapter both draws the rows and
 * handles taps, keeping the selected position. onBackPressed, reached from the back button or the
 * system back key, reads that position and returns its value with RESULT_OK.
 */
package com.dalneno.convenientcalerdar.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneno.calendar.helpers.ReminderFormatter;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;

import java.util.Arrays;
import java.util.List;

public class ReminderActivity extends BaseActivity implements View.OnClickListener {

    private int reminderMinutes;

    private ReminderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        findViewById(R.id.btnBack).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.lv);
        reminderMinutes = getIntent().getIntExtra("PARAM_REMINDER_MINUTES", 0);

        // Offsets in minutes, so 1440 is one day, 2880 is two days and 10080 is seven days;
        // ReminderFormatter turns each value into its row text.
        List<Integer> list = Arrays.asList(-1, 0, 5, 10, 15, 30, 60, 120, 1440, 2880, 10080);
        adapter = new ReminderAdapter(list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // A value that is not in the list falls back to position 1, which holds 0.
        int position = list.indexOf(reminderMinutes);
        if (position >= 0) {
            adapter.setSelectedPosition(position);
        } else {
            adapter.setSelectedPosition(1);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        int position = adapter.getSelectedPosition();
        reminderMinutes = adapter.getItem(position);
        intent.putExtra("PARAM_REMINDER_MINUTES", reminderMinutes);
        setResult(RESULT_OK, intent);
        finish();
    }

    static class ReminderAdapter extends BaseDataAdapter<Integer> implements AdapterView.OnItemClickListener {
        /**
         * Starts at 1, matching the fallback used in onCreate.
         */
        private int selectedPosition = 1;

        public ReminderAdapter(List<Integer> dataList) {
            super(dataList, R.layout.item_reminder);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, Integer data) {
            TextView textView = (TextView) holder.findView(R.id.tvReminder);
            ImageView imageView = (ImageView) holder.findView(R.id.ivSelected);
            // Only the selected row gets the pressed icon, and all others show the normal one.
            if (selectedPosition == position) {
                imageView.setImageResource(R.drawable.rb_reminder_press);
            } else {
                imageView.setImageResource(R.drawable.rb_reminder_normal);
            }
            textView.setText(ReminderFormatter.format(data));
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int position) {
            // Negative positions are ignored, and choosing the current position does nothing; any
            // other change redraws the list so the selection icon moves.
            if (position >= 0 && position <= getCount()) {
                if (getSelectedPosition() == position) {
                    return;
                }
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap on the row that is already selected leaves the list as it is.
            if (position != getSelectedPosition()) {
                setSelectedPosition(position);
            }
        }
    }
}
