/*
 * Edits a repeat rule in detail and returns it as JSON under "param_rrule", reading the starting
 * rule from the same extra. The Recurrence in recurrence is the single shared state. Frequency
 * comes from a bottom sheet and interval from WheelPickerActivity. Months, days of the month and
 * weekdays come from three selectable adapters, whose SelectionListener callbacks write the chosen
 * values back into the rule's lists in ascending order. refreshFrequencyViews decides which
 * pickers are visible for the frequency and replays saved values into the adapters, and every
 * change ends by refreshing the description text; on leaving, a yearly rule without months is
 * turned into weekly or monthly.
 */
package com.dalneno.convenientcalerdar.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.commonUi.commonDialog.CommonBottomListDialog;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.WheelPickerActivity;
import com.dalneno.convenientcalerdar.calendar.recurrence.RecurrenceCodec;
import com.dalneno.convenientcalerdar.entity.Recurrence;
import com.dalneno.convenientcalerdar.util.JsonUtils;
import com.dalneno.convenientcalerdar.util.NumberUtils;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.adapter.BaseDataAdapter;
import com.dalneno.screenlockcommonlib.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RepeatCustomActivity extends BaseActivity implements View.OnClickListener,
        CommonBottomListDialog.OnSheetItemClickListener {
    private TextView frequencyLabel;
    private TextView intervalLabel;
    private TextView repeatLabel;
    private GridView monthGrid;
    private GridView dayOfMonthGrid;
    private ListView weekDayList;
    private ImageView dayOfMonthIcon;
    private ImageView weekDayIcon;
    private View dayOfMonthLayout;
    private View weekDayLayout;
    private MonthAdapter monthAdapter;
    private MonthDayAdapter dayOfMonthAdapter;
    private WeekDayAdapter weekDayAdapter;
    /**
     * The rule being edited. Each listener and picker result mutates it in place, and it is what
     * onBackPressed serialises.
     */
    private Recurrence recurrence;

    /**
     * Keeps monthsOfTheYear in step with the month grid. A selected month is inserted before the
     * first larger value, e.g. [3, 7] plus 5 gives [3, 5, 7], and a deselected month is removed by
     * value.
     */
    private SelectionListener monthListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int position, boolean selected) {
            int item = monthAdapter.getItem(position);
            List<Integer> list = recurrence.monthsOfTheYear;
            // A null list means no month has been chosen yet, so a deselect has nothing to remove.
            if (list == null) {
                // 添加新项
                if (selected) {
                    list = new ArrayList<>();
                    list.add(item);
                    recurrence.monthsOfTheYear = list;
                    updateRepeatLabel();
                }
            } else {
                if (selected) {
                    // 再选时插入到已存在项之间的合适位置
                    int count = list == null ? 0 : list.size();
                    boolean inserted = false;
                    for (int i = 0; i < count; i++) {
                        if (list.get(i) > item) {
                            list.add(i, item);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) { // 没有更大的项时追加到最后
                        list.add(item);
                    }
                    updateRepeatLabel();
                } else {
                    // 取消选择时删除项
                    int num = list.indexOf(item);
                    if (num >= 0) {
                        // indexOf looks up the boxed value, and remove(int) then removes by that
                        // index, not by value.
                        list.remove(num);
                        updateRepeatLabel();
                    }
                }
            }
        }
    };

    /**
     * Keeps daysOfTheMonth holding at most one day. A new selection clears the list before adding,
     * so the sorted insert loop sees an empty list and simply appends.
     */
    private SelectionListener dayOfMonthListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int position, boolean selected) {
            int item = dayOfMonthAdapter.getItem(position);
            List<Integer> list = recurrence.daysOfTheMonth;
            if (list == null) {
                // 首次选择
                if (selected) {
                    list = new ArrayList<>();
                    list.add(item);
                    recurrence.daysOfTheMonth = list;
                    updateRepeatLabel();
                }
            } else {
                if (selected) {
                    // 单选：清空已选项后加入当前项
                    list.clear();
                    int count = list == null ? 0 : list.size();
                    boolean inserted = false;
                    for (int i = 0; i < count; i++) {
                        if (list.get(i) > item) {
                            list.add(i, item);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) { // 没有更大的项时追加到最后
                        list.add(item);
                    }
                    updateRepeatLabel();
                } else {
                    int num = list.indexOf(item);
                    if (num >= 0) {
                        list.remove(num);
                        updateRepeatLabel();
                    }
                }
            }
        }
    };

    /**
     * Mirrors the month listener for weekdays. Each weekday value is wrapped in a new
     * DaysOfTheWeek, and entries are ordered by dayOfTheWeek.
     */
    private SelectionListener weekDayListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int position, boolean selected) {
            Recurrence.DaysOfTheWeek item = new Recurrence.DaysOfTheWeek();
            item.dayOfTheWeek = weekDayAdapter.getItem(position);
            List<Recurrence.DaysOfTheWeek> list = recurrence.daysOfTheWeek;
            if (list == null) {
                // 首次选择
                if (selected) {
                    list = new ArrayList<>();
                    list.add(item);
                    recurrence.daysOfTheWeek = list;
                    updateRepeatLabel();
                }
            } else {
                if (selected) {
                    // 再添加时插入到已存在项之间的合适位置
                    int count = list == null ? 0 : list.size();
                    boolean inserted = false;
                    for (int i = 0; i < count; i++) {
                        if (list.get(i).dayOfTheWeek > item.dayOfTheWeek) {
                            list.add(i, item);
                            inserted = true;
                            break;
                        }
                    }
                    if (!inserted) { // 没有更大的项时追加到最后
                        list.add(item);
                    }
                    updateRepeatLabel();
                } else {
                    int count = list == null ? 0 : list.size();
                    // Deselect walks backwards and removes every entry with that weekday, so
                    // duplicates go too and a removal never shifts an index still to be visited.
                    for (int i = count - 1; i >= 0; i--) {
                        if (list.get(i).dayOfTheWeek == item.dayOfTheWeek) {
                            list.remove(i);
                            updateRepeatLabel();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_custom);
        frequencyLabel = (TextView) findViewById(R.id.tvFrequecy);
        intervalLabel = (TextView) findViewById(R.id.tvInterval);
        repeatLabel = (TextView) findViewById(R.id.tvRepeat);
        monthGrid = (GridView) findViewById(R.id.gvMonth);
        dayOfMonthGrid = (GridView) findViewById(R.id.gvDayOfMonth);
        weekDayList = (ListView) findViewById(R.id.lvDayOfWeek);
        dayOfMonthIcon = (ImageView) findViewById(R.id.ivDayOfMonth);
        weekDayIcon = (ImageView) findViewById(R.id.ivDayOfWeek);
        dayOfMonthLayout = findViewById(R.id.layoutDayOfMonth);
        weekDayLayout = findViewById(R.id.layoutDayOfWeek);
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutFrequecy).setOnClickListener(this);
        findViewById(R.id.layoutInterval).setOnClickListener(this);
        dayOfMonthLayout.setOnClickListener(this);
        weekDayLayout.setOnClickListener(this);

        String rrule = getIntent().getStringExtra("param_rrule");
        recurrence = JsonUtils.fromJson2(rrule, Recurrence.class);
        if (recurrence == null) {
            recurrence = new Recurrence();
            recurrence.frequency = 0;
            recurrence.interval = 1;
        }
        // The no-repeat value -1 is lifted to 0 because frequency is used as an index into
        // frequencyLabels and as the switch key for the visible pickers.
        if (recurrence.frequency < 0) {
            recurrence.frequency = 0;
        }

        // Positions are matched to values as value minus one (month 1 at position 0). The replay
        // loops toggle value - 1 on that basis.
        List<Integer> months = NumberUtils.range(1, 12);
        monthAdapter = new MonthAdapter(months);
        monthGrid.setAdapter(monthAdapter);
        // Each adapter is also its grid's click listener, so a tap toggles its own selection and
        // then reaches the SelectionListener attached below.
        monthGrid.setOnItemClickListener(monthAdapter);

        List<Integer> dayOfMonths = NumberUtils.range(1, 31);
        dayOfMonthAdapter = new MonthDayAdapter(dayOfMonths);
        dayOfMonthGrid.setAdapter(dayOfMonthAdapter);
        dayOfMonthGrid.setOnItemClickListener(dayOfMonthAdapter);

        List<Integer> weekDays = NumberUtils.range(1, 7);
        weekDayAdapter = new WeekDayAdapter(weekDays);
        weekDayList.setAdapter(weekDayAdapter);
        weekDayList.setOnItemClickListener(weekDayAdapter);

        // Listeners are attached before refreshFrequencyViews so that its replays rebuild the
        // rule's lists through them.
        monthAdapter.setSelectionListener(monthListener);
        dayOfMonthAdapter.setSelectionListener(dayOfMonthListener);
        weekDayAdapter.setSelectionListener(weekDayListener);
        refreshFrequencyViews();
        updateIntervalLabel();
        updateRepeatLabel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.layoutFrequecy:
                showFrequencyDialog();
                break;
            case R.id.layoutInterval:
                showIntervalPicker();
                break;
            case R.id.layoutDayOfMonth:
                selectDayOfMonthMode();
                break;
            case R.id.layoutDayOfWeek:
                selectDayOfWeekMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        // 按年重复但没有选月份时，改为按周或按月重复
        if (recurrence != null
                && recurrence.frequency == 3
                && (recurrence.monthsOfTheYear == null || recurrence.monthsOfTheYear.size() == 0)) {
            // For example, a yearly rule with weekdays [2] and no months becomes weekly. With no
            // weekdays it becomes monthly and keeps any day of the month.
            if (recurrence.daysOfTheWeek != null && recurrence.daysOfTheWeek.size() > 0) {
                recurrence.frequency = 1;
            } else {
                recurrence.frequency = 2;
            }
        }
        String rrule = JsonUtils.toJson2(recurrence);
        it.putExtra("param_rrule", rrule);
        // Always RESULT_OK, so the caller's result branch runs whenever this screen finishes
        // through back.
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Request code 1 is the interval picker started by showIntervalPicker.
                    recurrence.interval = WheelPickerActivity.getCurrentValue(data);
                    updateIntervalLabel();
                    updateRepeatLabel();
                    break;
            }
        }
    }

    private void showFrequencyDialog() {
        new CommonBottomListDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("每天", CommonBottomListDialog.SheetItemColor.Blue, this)
                .addSheetItem("每周", CommonBottomListDialog.SheetItemColor.Blue, this)
                .addSheetItem("每月", CommonBottomListDialog.SheetItemColor.Blue, this)
                .addSheetItem("每年", CommonBottomListDialog.SheetItemColor.Blue, this)
                .setCanceledOnTouchOutside(true).show();
    }

    private void showIntervalPicker() {
        // The maximum depends on frequency: 366 days, 53 weeks (the default, used for weekly), 12
        // months or 20 years. The unit format fills in the number.
        int min = 1, max = 53;
        int value = recurrence.interval;
        String unit = "%d天";
        switch (recurrence.frequency) {
            case 0:
                max = 366;
                unit = "%d天";
                break;
            case 1:
                unit = "%d周";
                break;
            case 2:
                max = 12;
                unit = "%d月";
                break;
            case 3:
                max = 20;
                unit = "%d年";
                break;
        }
        Intent it = WheelPickerActivity.createIntent(this, min, max, value, unit);
        // The chosen value comes back in onActivityResult under request code 1.
        startActivityForResult(it, 1);
    }

    private void selectDayOfMonthMode() {
        // Switches to a single day of the month. Weekday and week-of-year data are dropped, and
        // months survive only for yearly rules.
        dayOfMonthIcon.setImageResource(R.drawable.nav_done_press);
        weekDayIcon.setImageResource(R.color.transparent);
        dayOfMonthGrid.setVisibility(View.VISIBLE);
        weekDayList.setVisibility(View.GONE);
        if (recurrence.frequency != 3) {
            recurrence.monthsOfTheYear = null;
        }
        recurrence.weeksOfTheYear = null;
        recurrence.daysOfTheWeek = null;
        dayOfMonthAdapter.clearSelection();
        List<Integer> days = recurrence.daysOfTheMonth;
        // The saved days are replayed through toggleSelection so the listener rebuilds
        // daysOfTheMonth. With the single-choice adapter only the last replayed day stays
        // selected, e.g. [5, 20] ends as [20].
        recurrence.daysOfTheMonth = null;
        int count = days == null ? 0 : days.size();
        for (int i = 0; i < count; i++) {
            dayOfMonthAdapter.toggleSelection(days.get(i) - 1);
        }
        // Clicks on the adapter redraw by themselves but programmatic toggles do not, hence this
        // explicit call.
        dayOfMonthAdapter.notifyDataSetChanged();
        updateRepeatLabel();
    }

    private void selectDayOfWeekMode() {
        dayOfMonthIcon.setImageResource(R.color.transparent);
        weekDayIcon.setImageResource(R.drawable.nav_done_press);
        dayOfMonthGrid.setVisibility(View.GONE);
        weekDayList.setVisibility(View.VISIBLE);
        if (recurrence.frequency != 3) {
            recurrence.monthsOfTheYear = null;
        }
        // Weekday mode drops the day of the month but, unlike day-of-month mode, keeps
        // weeksOfTheYear.
        recurrence.daysOfTheMonth = null;
        weekDayAdapter.clearSelection();
        List<Recurrence.DaysOfTheWeek> days = recurrence.daysOfTheWeek;
        // Replays as above. The weekday adapter does not clear between toggles, so several saved
        // weekdays can be restored, re-sorted by the listener.
        recurrence.daysOfTheWeek = null;
        int count = days == null ? 0 : days.size();
        for (int i = 0; i < count; i++) {
            weekDayAdapter.toggleSelection(days.get(i).dayOfTheWeek - 1);
        }
        weekDayAdapter.notifyDataSetChanged();
        updateRepeatLabel();
    }

    @Override
    public void onSheetItemClick(int position) {
        // Sheet positions are treated as starting at 1, so the first item gives frequency 0 and
        // the fourth gives 3. The interval resets to 1 because each frequency has its own picker
        // range; for example, 200 days would exceed the monthly maximum of 12.
        recurrence.frequency = position - 1;
        recurrence.interval = 1;
        refreshFrequencyViews();
        updateIntervalLabel();
        updateRepeatLabel();
    }

    private void hideAllViews() {
        monthGrid.setVisibility(View.GONE);
        dayOfMonthGrid.setVisibility(View.GONE);
        weekDayList.setVisibility(View.GONE);
        dayOfMonthLayout.setVisibility(View.GONE);
        weekDayLayout.setVisibility(View.GONE);
    }

    private void refreshFrequencyViews() {
        // Frequency must be a valid index into frequencyLabels here.
        frequencyLabel.setText("每" + RecurrenceCodec.frequencyLabels.get(recurrence.frequency));
        // Everything is hidden first, so each case shows only what its frequency needs; daily
        // shows no extra picker.
        hideAllViews();
        switch (recurrence.frequency) {
            case 0:
                break;
            case 1:
                weekDayList.setVisibility(View.VISIBLE);
                // Weekly always uses weekdays and drops day-of-month data through
                // selectDayOfWeekMode.
                selectDayOfWeekMode();
                break;
            case 2:
                dayOfMonthLayout.setVisibility(View.VISIBLE);
                weekDayLayout.setVisibility(View.VISIBLE);
                // performClick routes through onClick to a mode method. It picks weekday mode when
                // the rule already has weekdays, otherwise day-of-month mode.
                if (recurrence.daysOfTheWeek != null) {
                    weekDayLayout.performClick();
                } else {
                    dayOfMonthLayout.performClick();
                }
                break;
            case 3:
                monthGrid.setVisibility(View.VISIBLE);
                monthAdapter.clearSelection();
                List<Integer> months = recurrence.monthsOfTheYear;
                // Months are replayed like days so that monthListener rebuilds monthsOfTheYear.
                // This runs before the mode click, whose frequency-3 check then keeps them.
                recurrence.monthsOfTheYear = null;
                int count = months == null ? 0 : months.size();
                for (int i = 0; i < count; i++) {
                    monthAdapter.toggleSelection(months.get(i) - 1);
                }
                monthAdapter.notifyDataSetChanged();

                dayOfMonthLayout.setVisibility(View.VISIBLE);
                weekDayLayout.setVisibility(View.VISIBLE);
                if (recurrence.daysOfTheWeek != null) {
                    weekDayLayout.performClick();
                } else {
                    dayOfMonthLayout.performClick();
                }
                break;
        }
    }

    private void updateIntervalLabel() {
        StringBuilder sb = new StringBuilder();
        // An interval of 1 shows only the unit label. For example, interval 3 with frequency 1
        // shows 3 followed by the label at index 1.
        if (recurrence.interval > 1) {
            sb.append(recurrence.interval);
        }
        sb.append(RecurrenceCodec.frequencyLabels.get(recurrence.frequency));
        intervalLabel.setText(sb.toString());
    }

    private void updateRepeatLabel() {
        repeatLabel.setText(RecurrenceCodec.describe(recurrence));
    }

    interface SelectionListener {
        void onSelectionChanged(int position, boolean selected);
    }

    /**
     * Tracks selected positions in a SparseBooleanArray, where absent keys read as false, and
     * reports each toggle to the SelectionListener with the new state.
     */
    private static abstract class SelectableAdapter<T> extends BaseDataAdapter<T>
            implements AdapterView.OnItemClickListener {
        private SparseBooleanArray selectedSet;
        private SelectionListener listener;

        public SelectableAdapter(List<T> items, int layoutResourceId) {
            super(items, layoutResourceId);
            selectedSet = new SparseBooleanArray();
            selectedSet.clear();
        }

        public void setSelectionListener(SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toggleSelection(position);
            notifyDataSetChanged();
        }

        @Override
        public void setItems(List<T> items) {
            // Selections are positions into the old list, so they are cleared. selectedSet is only
            // assigned after super(...) returns, so a call during superclass construction would
            // see null, and the check skips clearing then.
            super.setItems(items);
            if (selectedSet != null) {
                selectedSet.clear();
            }
        }

        public void toggleSelection(int position) {
            boolean selected = !selectedSet.get(position);
            selectedSet.put(position, selected);
            if (listener != null) {
                listener.onSelectionChanged(position, selected);
            }
        }

        public boolean isSelected(int position) {
            return selectedSet.get(position);
        }

        /**
         * Only clears the flags. There is no listener call and no redraw, so the rule's lists are
         * left for the caller to reset.
         */
        public void clearSelection() {
            selectedSet.clear();
        }
    }

    private static class MonthDayAdapter extends SelectableAdapter<Integer> {
        public MonthDayAdapter(List<Integer> items) {
            super(items, R.layout.item_month_day);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, Integer item) {
            TextView tvName = (TextView) holder.findView(R.id.tvName);
            tvName.setText("" + String.valueOf(getItem(position)));
            if (isSelected(position)) {
                tvName.setBackgroundResource(R.color.actionsheet_blue);
            } else {
                tvName.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public void toggleSelection(int position) {
            // Clearing first makes this grid single-choice. Tapping the selected day therefore
            // reports selected=true again rather than deselecting it.
            clearSelection();
            super.toggleSelection(position);
        }
    }

    private static class WeekDayAdapter extends SelectableAdapter<Integer> {
        public WeekDayAdapter(List<Integer> items) {
            super(items, R.layout.item_week_day);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, Integer item) {
            TextView tvName = (TextView) holder.findView(R.id.tvName);
            ImageView ivSelected = (ImageView) holder.findView(R.id.ivSelected);
            // The weekday value becomes a zero-based index into weekDayNames.
            int index = getItem(position) - 1;
            tvName.setText(RecurrenceCodec.weekDayNames.get(index));
            if (isSelected(position)) {
                ivSelected.setImageResource(R.drawable.rb_reminder_press);
            } else {
                ivSelected.setImageResource(R.drawable.rb_reminder_normal);
            }
        }
    }

    private static class MonthAdapter extends SelectableAdapter<Integer> {
        public MonthAdapter(List<Integer> items) {
            super(items, R.layout.item_month_day);
        }

        @Override
        protected void bindView(ViewHolder holder, int position, Integer item) {
            TextView tvName = (TextView) holder.findView(R.id.tvName);
            tvName.setText(getItem(position) + "月");
            if (isSelected(position)) {
                tvName.setBackgroundResource(R.color.actionsheet_blue);
            } else {
                tvName.setBackgroundResource(R.color.white);
            }
        }
    }
}
