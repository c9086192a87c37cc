/*
 * Lets the user pick how an event repeats, either from preset rows or by handing off to
 * RepeatCustomActivity, and returns the chosen rule as JSON under "param_rrule". onCreate decodes
 * the incoming rule and decides whether it matches a preset row or must be shown as a custom
 * description. Choosing a preset resets the rule and closes the screen at once. A custom result is
 * held separately in customRecurrence, which takes precedence when onBackPressed builds the
 * result.
 */
package com.dalneno.convenientcalerdar.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RepeatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView repeatLabel;
    private ImageView repeatIcon;
    private RepeatOptionAdapter optionAdapter;
    /**
     * Rule returned by the custom editor. It stays null until one comes back and is reset to null
     * when a preset is picked, so a non-null value means the custom rule wins.
     */
    private Recurrence customRecurrence;
    /**
     * Rule decoded from the launching intent, or a default no-repeat rule. Preset picks overwrite
     * its fields in place.
     */
    private Recurrence recurrence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat);
        repeatLabel = (TextView) findViewById(R.id.tvRepeat);
        repeatIcon = (ImageView) findViewById(R.id.ivRepeat);
        ListView lv = (ListView) findViewById(R.id.lv);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutCustom).setOnClickListener(this);
        lv.setOnItemClickListener(this);
        // Row order is tied to frequency: each row's position is its frequency plus one, which
        // onCreate relies on when it checks a row. For example, frequency 2 checks position 3.
        List<RepeatOption> options = new ArrayList<RepeatOption>();
        options.add(new RepeatOption("永不", -1));
        options.add(new RepeatOption("每天", 0));
        options.add(new RepeatOption("每周", 1));
        options.add(new RepeatOption("每月", 2));
        options.add(new RepeatOption("每年", 3));
        optionAdapter = new RepeatOptionAdapter(options);
        lv.setAdapter(optionAdapter);

        String rrule = getIntent().getStringExtra("param_rrule");
        recurrence = JsonUtils.fromJson2(rrule, Recurrence.class);
        // When decoding gives null, a no-repeat rule (frequency -1) with interval 1 is used
        // instead.
        if (recurrence == null) {
            recurrence = new Recurrence();
            recurrence.frequency = -1;
            recurrence.interval = 1;
        }
        if (recurrence.frequency == -1) {
            optionAdapter.setSelectedPosition(0);
            repeatIcon.setImageResource(R.drawable.more_arrow);
        } else if (recurrence.interval == 1
                && recurrence.daysOfTheMonth == null
                && recurrence.daysOfTheWeek == null
                && recurrence.daysOfTheYear == null
                && recurrence.setPositions == null
                && recurrence.monthsOfTheYear == null
                && recurrence.weeksOfTheYear == null) {
            // Only a bare rule counts as a preset: interval 1 and every list field null. For
            // example, weekly every 2 weeks has interval 2 and falls through to the custom branch.
            optionAdapter.setSelectedPosition(recurrence.frequency + 1);
            repeatIcon.setImageResource(R.drawable.more_arrow);
        } else {
            // Anything else is shown as custom: no row checked, the done icon, and the rule's text
            // from RecurrenceCodec.
            optionAdapter.clearSelection();
            repeatIcon.setImageResource(R.drawable.nav_done_press);
            repeatLabel.setText(RecurrenceCodec.describe(recurrence));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.layoutCustom:
                openCustomRepeat();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        // Both the back button and system back return RESULT_OK, so the caller always receives a
        // rule, preferring the custom one when present.
        String rrule = JsonUtils.toJson2(customRecurrence == null ? recurrence : customRecurrence);
        it.putExtra("param_rrule", rrule);
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, final int position, long id) {
        // Tapping the row that is already checked does nothing and keeps the screen open.
        if (position != optionAdapter.getSelectedPosition()) {
            repeatIcon.setImageResource(R.drawable.more_arrow);
            repeatLabel.setText("");
            repeatLabel.setVisibility(View.GONE);
            optionAdapter.setSelectedPosition(position);
            RepeatOption item = (RepeatOption) adapterView.getItemAtPosition(position);
            // The picked frequency replaces the rule and every custom field is cleared, so
            // onCreate would recognise it as a preset next time. customRecurrence is dropped so
            // that onBackPressed returns this rule.
            recurrence.frequency = item.frequency;
            recurrence.interval = 1;
            recurrence.daysOfTheWeek = null;
            recurrence.daysOfTheMonth = null;
            recurrence.daysOfTheYear = null;
            recurrence.monthsOfTheYear = null;
            recurrence.setPositions = null;
            recurrence.weeksOfTheYear = null;
            customRecurrence = null;
            // A preset choice finishes the screen immediately with the result.
            onBackPressed();
        }
    }

    private void openCustomRepeat() {
        // The editor starts from the last custom rule if there is one, so repeated visits keep
        // earlier edits.
        Recurrence rec = customRecurrence == null ? recurrence : customRecurrence;
        Intent it = new Intent(this, RepeatCustomActivity.class);
        String rrule = JsonUtils.toJson2(rec);
        it.putExtra("param_rrule", rrule);
        // Request code 1 is what onActivityResult matches.
        startActivityForResult(it, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String rrule = data.getStringExtra("param_rrule");
                    // The returned rule is kept apart from recurrence, which stays as the
                    // fallback.
                    customRecurrence = JsonUtils.fromJson2(rrule, Recurrence.class);
                    repeatLabel.setText(RecurrenceCodec.describe(customRecurrence));
                    repeatLabel.setVisibility(View.VISIBLE);
                    repeatIcon.setImageResource(R.drawable.nav_done_press);
                    optionAdapter.clearSelection();
                    break;
            }
        }
    }

    static class RepeatOption {
        String label;
        int frequency;

        public RepeatOption() {

        }

        public RepeatOption(String label, int frequency) {
            this.label = label;
            this.frequency = frequency;
        }
    }

    static class RepeatOptionAdapter extends BaseDataAdapter<RepeatOption> {
        /**
         * Defaults to position 1, the row with frequency 0, until onCreate sets it.
         */
        private int selectedPosition = 1;

        public RepeatOptionAdapter(List<RepeatOption> items) {
            super(items, R.layout.item_repeat);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, RepeatOption item) {
            TextView tvReminder = (TextView) holder.findView(R.id.tvReminder);
            tvReminder.setText(item.label);

            // 选中标志
            ImageView checkedIcon = (ImageView) holder.findView(R.id.ivSelected);
            if (selectedPosition == position) {
                checkedIcon.setImageResource(R.drawable.rb_reminder_press);
            } else {
                checkedIcon.setImageResource(R.drawable.rb_reminder_normal);
            }
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void clearSelection() {
            // -1 means no row is checked. The range check also skips a redundant redraw when
            // nothing was checked.
            if (selectedPosition >= 0 && selectedPosition < getCount()) {
                selectedPosition = -1;
                notifyDataSetChanged();
            }
        }

        public void setSelectedPosition(int selectedPosition) {
            // Ignores negative positions and an unchanged position, which avoids a redraw.
            if (selectedPosition >= 0
                    && selectedPosition <= getCount()
                    && getSelectedPosition() != selectedPosition) {
                this.selectedPosition = selectedPosition;
                notifyDataSetChanged();
            }
        }
    }
}
